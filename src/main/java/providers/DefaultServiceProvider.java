package providers;

/** The provider the library bundles. */
public final class DefaultServiceProvider implements spi.ServiceProvider {}
