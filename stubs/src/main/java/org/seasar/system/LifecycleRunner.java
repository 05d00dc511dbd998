/*
 * Stand-in for the Seasar container (Seasar is served by no registry): runs one Lifecycle
 * service as the container would.
 *
 * java org.seasar.system.LifecycleRunner SERVICE_CLASS [name=value ...]
 *
 * Sets seasar.home to the working folder when unset, makes the service, calls setName(value)
 * for each argument in its order, starts it, and stops it when standard input ends.
 */
package org.seasar.system;

public class LifecycleRunner {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("Usage : java org.seasar.system.LifecycleRunner SERVICE_CLASS [name=value ...]");
            return;
        }
        if (System.getProperty("seasar.home") == null) {
            System.setProperty("seasar.home", System.getProperty("user.dir"));
        }
        Lifecycle service = (Lifecycle) Class.forName(args[0]).newInstance();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String name = args[i].substring(0, eq);
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            service.getClass().getMethod(setter, new Class[] {String.class})
                .invoke(service, new Object[] {args[i].substring(eq + 1)});
        }
        service.start();
        while (System.in.read() >= 0) {
        }
        service.stop();
    }
}
