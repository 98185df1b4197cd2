package tallatro.alphabet.tracer.imaginarium.gplay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
