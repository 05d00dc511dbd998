/*
 * Stand-in for the Seasar container's Lifecycle (Seasar is served by no registry): a service
 * that the container starts and stops.
 */
package org.seasar.system;

import org.seasar.util.SeasarException;

public interface Lifecycle {

    public void start() throws SeasarException;

    public void stop() throws SeasarException;
}
