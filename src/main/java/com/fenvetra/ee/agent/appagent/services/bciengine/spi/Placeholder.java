package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**Marker type for the package-private {@link KeyCache} constructor.
 */
class Placeholder {
}
