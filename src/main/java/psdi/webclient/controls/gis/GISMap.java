package psdi.webclient.controls.gis;

import java.io.File;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import psdi.pluss.util.SpatialLogger;
import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.session.WebClientSession;

public class GISMap extends DatasrcInstance
{
   boolean expanded = true;

   public String isExpanded()
   {
      // Returned as the text "true" or "false", not as a boolean.
      return Boolean.toString(expanded);
   }

   public void toggleexpand()
   {
      expanded = !expanded;
      // Focus moves only when the section opens; collapsing leaves it where it is.
      if (expanded == true) this.setFocus();
   }

   /**
    * Sets the datasrc's property and calls on databean to process its map command queue.
    * The command queue is not processed in design mode.
    */
   public void instantiatedatasrc()
   {
      // Set before the superclass call, so instantiation uses this control's own id as its
      // datasource.
      setProperty("datasrc", getId());
      super.instantiatedatasrc();
      if (!getWebClientSession().getDesignmode())
      {
         if (databean instanceof GISDataBean)
         {
            try
            {
               ((GISDataBean) databean).processMapCommandQueue();
            }
            catch (MXApplicationException e)
            {
               // Logged and not rethrown, so a failing command queue still leaves the datasource
               // instantiated.
               SpatialLogger.getLogger().error(e);
            }
         }
      }

   }
   
   
   public boolean isGisEnabled() throws MXException, RemoteException
   {
     // Unlike instantiatedatasrc, this casts without a type check and needs databean to be a
     // GISDataBean.
     return ((GISDataBean)databean).isGisEnabled();
   }
   

   /**
    * Opens help for the map tab.
    * @return int 1
    */

   public int spatialmaptabhelp()
   {
      return sendHelp("maptabhelplink");
   }

   /**
    * Opens help for opening a map.
    * @return int 1
    */

   public int spatialopenmaphelp()
   {
      return sendHelp("openmaphelplink");
   }

   /**
    * Opens help for versioned editing.
    * @return int 1
    */

   public int spatialversionedditinghelp()
   {
      return sendHelp("versionededitinghelplink");
   }

   /**
    * Opens the help link stored under the given key through the current AppInstance.
    *
    * @return int 1
    */

   public int sendHelp(String key)
   {
      WebClientSession webClientSession = getWebClientSession();
      AppInstance currentApp = webClientSession.getCurrentApp();
      // Format arguments are {0} user language, {1} app id and {2} the lowercased control id; a
      // pattern "{0}/{1}/{2}.html" with de, wotrack, map1 gives "de/wotrack/map1.html".
      currentApp.openURL(getSettingsProperty(key, updateValues(new String[] { webClientSession.getUserLanguageCode(), currentApp.getId(), getId().toLowerCase() })), true);
      return (1);
   }

   /**
    * Checks whether help files for the user's language exist; if not,
    * the language is replaced by English.
    * values[0] is expected to be the user language.
    * @return String[]
    */

   private String[] updateValues(String[] values)
   {
      if (values[0].equals("en")) //already English
      {
         return values;
      }
      // Every non-English help request walks the whole tree under the working directory.
      File file = searchForFile(new File(System.getProperty("user.dir")));
      if (file == null)
      {
         // not found so use default
         values[0] = "en";
      }
      return values;

   }

   /**
    * This method is recursive and searches for a path containing the help war of the user's language.
    *
    * @param file initially this should be the user.dir
    * @return File, when found or null otherwise.
    */

   private File searchForFile(File file)
   {
      File found = null;
      WebClientSession webClientSession = getWebClientSession();
      String[] languages = new String[] { webClientSession.getUserLanguageCode() };
      // This is a plain substring match on the whole path, so any path segment containing, for
      // example, "demaximohelp.war" counts.
      if (file.toString().indexOf(languages[0] + "maximohelp.war") >= 0)
      {
         return file;
      }
      else
      {
         if (file.isDirectory())
         {
            String[] names = file.list();
            // list() returns null for unreadable directories
            if (names == null)
            {
               return found;
            }
            for (int i = 0; i < names.length; i++)
            {
               found = searchForFile(new File(file, names[i]));
               if (found != null)
               {
                  return found;
               }
            }
         }
         return found;

      }
   }

   /**
    * returns the value of a key from the res.res resource bundle.
    * @param key to retrieve value.
    * @param args an array of arguements that match those in the properties file.
    */

   public String getSettingsProperty(String key, String[] args)
   {
      ResourceBundle bundle = ResourceBundle.getBundle("res.res", getLocale());
      String value = null;
      if (bundle != null)
      {
         // getString throws MissingResourceException when the key is absent.
         value = bundle.getString(key);
         if ((args != null) && (value != null))
         {
            // Single quotes in the stored value act as MessageFormat escapes.
            MessageFormat msg = new MessageFormat(value);
            return msg.format(args);
         }
      }
      return value;
   }

   /**
    * returns the locale for the user.
    * @return Locale
    */

   public Locale getLocale()
   {
      return getWebClientSession().getUserInfo().getLocale();
   }
}
