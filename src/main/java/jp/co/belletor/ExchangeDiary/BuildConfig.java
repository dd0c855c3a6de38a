package jp.co.belletor.ExchangeDiary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
