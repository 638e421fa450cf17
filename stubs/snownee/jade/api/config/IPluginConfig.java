/* Stand-in for Jade's IPluginConfig (1.21.1): the user's plugin options; the stand-in has none. */
package snownee.jade.api.config;

public interface IPluginConfig {
}
