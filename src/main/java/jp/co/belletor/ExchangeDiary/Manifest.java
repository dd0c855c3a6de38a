/*
 * Defines the permission name required to receive push messages for this package.
 */
package jp.co.belletor.ExchangeDiary;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="jp.co.belletor.ExchangeDiary.permission.C2D_MESSAGE";
    }
}
