/* Stand-in for Jade's IWailaPlugin (1.21.1): registers providers on the common and the client side. */
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
