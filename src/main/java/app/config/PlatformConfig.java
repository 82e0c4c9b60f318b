/*
 * Holds one public, mutable name string and has no behavior of its own.
 */
package app.config;

public class PlatformConfig {
	public String name;
}
