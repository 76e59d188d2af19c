package psdi.pluss.webclient.beans.common;
import org.junit.Test;
import psdi.webclient.system.controller.AppInstance;
public class ProtoTest {
  @Test public void proto() throws Exception {
    AppInstance app = MapTabSite.open("ASSET");
    System.out.println("BOXES " + app.getWebClientSession().getMessageBoxes());
    GISDataBean map = MapTabSite.map(app);
    System.out.println("CONF " + map.getMapConfiguration());
    MapTabSite.goTo(app, "MT-P1");
    System.out.println("CMD " + MapTabSite.command(app.getWebClientSession()));
  }
}
