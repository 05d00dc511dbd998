/*
 * Adapts the GPSS server to the Seasar Lifecycle: the setters resolve paths against the
 * seasar.home system property, start runs Main on a new thread with the config path, and stop
 * sends shutdown to the port in the loaded configuration. setConfig must run first, as start and
 * stop use what it stores.
 */
package jp.belrelio.gpss.system.seasar;

import java.io.File;

import jp.belrelio.gpss.system.Configuration;
import jp.belrelio.gpss.system.Main;
import jp.belrelio.gpss.system.SystemCommander;

import org.seasar.system.Lifecycle;
import org.seasar.util.SeasarException;

public final class GPSSService implements Lifecycle
{

    private Configuration configuration = null;
    private String _config = null;

    public String getConfig()
    {
        return _config;
    }

    public void setConfig(String config)
        throws SeasarException
    {
        // A relative path is joined onto seasar.home, and the file is loaded at once, so a bad
        // file fails here rather than at start.
        File configfile = new File(config);
        if(!configfile.isAbsolute())
            configfile = new File(System.getProperty("seasar.home") + File.separator + config);
        _config = configfile.getAbsolutePath();
        configuration = new Configuration(configfile);
        try
        {
            configuration.loadConfig();
        }
        catch(Exception e)
        {
            // Any load failure becomes this fixed code, without the cause attached.
            throw new SeasarException("ESR001");
        }
    }

    
    private String _gpss_home = null;
    public String getHome() { return _gpss_home; }
    public void setHome( String path ){
        
        File home = new File(path);
        if( !home.isAbsolute() ){
            home = new File(new File(System.getProperty("seasar.home")),path);
        }
        _gpss_home = home.getAbsolutePath();
        
        // Publishes the resolved home to the whole process as the gpss.home system property.
        System.setProperty("gpss.home", _gpss_home);
    }

    public void start()
        throws SeasarException
    {
        System.out.println("GPSS\u30B5\u30FC\u30D3\u30B9\u3092\u958B\u59CB\u3057\u307E\u3059\u3002");
        (new GPSSStarter(this, _config)).start();
    }

    public void stop()
        throws SeasarException
    {
        SystemCommander.main(new String[] {
            String.valueOf(configuration.getPort()), "shutdown"
        });
    }

    private static class GPSSStarter extends Thread
    {

        private String _config;
        final GPSSService service;

        public final void run()
        {
            Main.main(new String[] {
                _config
            });
        }

        GPSSStarter(GPSSService gpssservice, String config)
        {
            super();
            service = gpssservice;
            _config = config;
        }
    }

}
