/*
 * Supplies a player.Settings whenever get() is called.
 */
package provider;

public interface SettingsSupplier {
  player.Settings get();
}
