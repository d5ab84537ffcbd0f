/*
 * ClassLoaderListener whose load and unload callbacks ignore their arguments and return at once.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**Listener that ignores all events.
 */
class NoOpListener implements ClassLoaderListener {
    
    public void onLoad(String className, ClassLoader loader,BciTarget binding) {
    }
    
    public void onUnload(String className, ClassLoader loader, BciTarget binding) {
    }
}
