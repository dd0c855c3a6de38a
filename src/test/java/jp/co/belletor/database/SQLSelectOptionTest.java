/*
 * Checks the WHERE text SQLSelectOption builds: a where condition and each IN list are joined with
 * AND. clear() must empty the option, so the second case starts without the first case's clauses.
 */
package jp.co.belletor.database;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The WHERE tail that every select is built from. */
public class SQLSelectOptionTest {
    @Test
    public void inListsAreJoinedWithAndToTheWhereTextAndToEachOther() {
        SQLSelectOption option = new SQLSelectOption();
        option.setWhere("DIARY_CLOSED", "=", 1);
        option.setInPhrase("DIARY_ID", Arrays.asList(2, 3));
        // The pattern is loose about quoting and spacing around the value, e.g. " WHERE
        // DIARY_CLOSED = 1 AND DIARY_ID IN(2, 3)". The IN list must read "2, 3" with no space
        // before the parenthesis.
        assertTrue(option.toString(), option.toString().matches(" WHERE .*DIARY_CLOSED .*1 +AND DIARY_ID IN\\(2, 3\\)"));

        option.clear();
        option.setInPhrase("DIARY_ID", Arrays.asList(2));
        option.setInPhrase("DIARY_NAME", Arrays.asList("a"));
        // The IN lists are matched as DIARY_\w+ so either order passes; only the AND between them
        // is fixed.
        assertTrue(option.toString(), option.toString().matches(" WHERE DIARY_\\w+ IN\\([^)]*\\) AND DIARY_\\w+ IN\\([^)]*\\)"));
    }
}
