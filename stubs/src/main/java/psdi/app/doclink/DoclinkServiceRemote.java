// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.doclink;

public interface DoclinkServiceRemote extends psdi.server.AppServiceRemote {
}
