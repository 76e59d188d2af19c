// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.beans.asset;

public class SelectMoreAssetsMoveBean extends psdi.webclient.system.beans.MultiselectDataBean {
}
