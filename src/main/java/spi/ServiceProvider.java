package spi;

/** A provider bundled with the library, listed by TagWriter.loadServices. */
public interface ServiceProvider {}
