/*
 * Builds the tail of a SELECT statement as text: INNER JOIN clauses, a WHERE condition, IN lists
 * and one ORDER BY. Callers fill the state through the setters and addInnerJoin, then read the SQL
 * from toString, which writes the parts in that fixed order. clear resets the object so it can be
 * reused. String values given to the varargs setWhere or to setInPhrase are wrapped in single
 * quotes with inner quotes doubled. The plain setWhere text is used exactly as given.
 */
package jp.co.belletor.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLSelectOption {


    /**
     * Keys of each map in innerJoin, with one map per joined table.
     */
    enum JoinMapKey {
        MAIN_TABLE,
        MAIN_COLUMN,
        JOIN_TABLE,
        JOIN_COLUMN
    }

    public enum OrderBy {
        ASC,
        DESC
    }

    /**
     * Joins are kept in the order they were added, and toString writes them in that order.
     */
    private List<Map<JoinMapKey, String>> innerJoin;

    private String where;
    /**
     * Keyed by column, so a second call for the same column replaces its collection. Because this
     * is a HashMap, the IN conditions come out in no set order.
     */
    private Map<String, Collection<? extends Object>> inPhrase;

    private OrderBy orderBy;
    private String orderByColumn;

    public SQLSelectOption(){
        // The collections are created only here and in clear, so toString can read them without
        // null checks.
        clear();
    }

    /**
     * Returns this so calls can be chained. orderByColumn is kept, but it is only read while orderBy
     * is non-null, so ORDER BY is still dropped.
     */
    public SQLSelectOption clear(){
        inPhrase = new HashMap<>();
        innerJoin = new ArrayList<>();

        where = null;
        orderBy = null;
        return this;
    }

    /**
     * The text is stored as is, with no quoting. A null removes the WHERE clause.
     */
    public void setWhere(String where){

        this.where = where;
    }
    /**
     * Reads the arguments as column, operator and value triples, with a connector between triples.
     * For example, ("NAME", "=", "O'Neil", "AND", "AGE", ">", 3) yields roughly NAME = 'O''Neil'
     * AND AGE > 3, with only the String value quoted.
     */
    public void setWhere(Object... expression){
        StringBuffer buffer = new StringBuffer();

        int counter = 0;
        while(counter < expression.length){
            buffer.append(" " + expression[counter++] + " ");
            buffer.append(" " + expression[counter++] + " ");

            // Only the third item of each triple is tested for String, so the column and the
            // operator are written unquoted.
            if(expression[counter] instanceof String){
                buffer.append(" '");
                // single quotes are doubled so the value stays inside the literal
                buffer.append(((String) expression[counter++]).replace("'", "''"));
                buffer.append("' ");
            }else{
                buffer.append(" " + expression[counter++] + " ");
            }

            // The connector is read only when more items follow, so the last triple needs none.
            if( expression.length > counter){
                buffer.append(" " + expression[counter++] + " ");
            }
        }

        where = buffer.toString();
    }

    public void setInPhrase(String column, Collection<? extends Object> dataCollection){
        inPhrase.put(column, dataCollection);
    }


    /**
     * A null orderBy turns ORDER BY off while the column is kept.
     */
    public void setOrderBy(String column, OrderBy orderBy){
        this.orderByColumn = column;
        this.orderBy = orderBy;
    }

    /**
     * Example: addInnerJoin("A", "x", "B", "y") becomes INNER JOIN B ON A.x = B.y in toString.
     */
    public void addInnerJoin(String mainTableName, String mainColumn, String innerTableName, String joinColumn){
        Map<JoinMapKey, String> buffer= new HashMap<>();
        buffer.put(JoinMapKey.MAIN_TABLE, mainTableName);
        buffer.put(JoinMapKey.MAIN_COLUMN, mainColumn);
        buffer.put(JoinMapKey.JOIN_TABLE, innerTableName);
        buffer.put(JoinMapKey.JOIN_COLUMN, joinColumn);

        innerJoin.add(buffer);
    }

    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();

        for(Map<JoinMapKey, String> joinMap: innerJoin){
            buffer.append(" INNER JOIN ");
            buffer.append(joinMap.get(JoinMapKey.JOIN_TABLE));
            buffer.append(" ON ");
            buffer.append(joinMap.get(JoinMapKey.MAIN_TABLE));
            buffer.append(".");
            buffer.append(joinMap.get(JoinMapKey.MAIN_COLUMN));
            buffer.append(" = ");
            buffer.append(joinMap.get(JoinMapKey.JOIN_TABLE));
            buffer.append(".");
            buffer.append(joinMap.get(JoinMapKey.JOIN_COLUMN));
        }

        if(where != null){
            buffer.append(" WHERE ");
            buffer.append(where);
        }


        if(inPhrase.size() > 0){
            // Each IN condition is joined with AND to the where text and to the ones before it.
            String connector = (where == null) ? " WHERE " : " AND ";

            for(Map.Entry<String, Collection<? extends Object>> inMap : inPhrase.entrySet()){
                buffer.append(connector);
                connector = " AND ";
                buffer.append(inMap.getKey());
                buffer.append(" IN(");

                Collection<? extends Object> dataList = inMap.getValue();
                // The counter puts a comma after every item but the last. For [1, 2, "a"] on
                // column ID this gives ID IN(1, 2, 'a'), and an empty collection gives ID IN().
                int counter = 0;
                for(Object object: dataList){
                    buffer.append(sanitizeObject(object));
                    if(counter < dataList.size() - 1){
                        buffer.append(", ");
                    }
                    counter ++;
                }
                buffer.append(")");
            }
        }

        if(orderBy != null){
            buffer.append(" ORDER BY ");
            buffer.append(orderByColumn);
            if(orderBy == OrderBy.ASC){
                buffer.append(" ASC");
            }else {
                buffer.append(" DESC");
            }
        }

        return buffer.toString();
    }

    /**
     * Strings become quoted literals with inner single quotes doubled. Other objects are appended
     * in their string form, so numbers stay unquoted and a null becomes the text null.
     */
    private String sanitizeObject(Object targetObject){
        StringBuffer buffer = new StringBuffer();

        if(targetObject instanceof String){
            // single quotes are doubled so the value stays inside the literal
            buffer.append(((String) targetObject).replace("'", "''"));
        }else{
            buffer.append(targetObject);
        }

        if(targetObject instanceof String){
            buffer.insert(0, "'");
            buffer.insert(buffer.length(), "'");
        }

        return buffer.toString();
    }
}
