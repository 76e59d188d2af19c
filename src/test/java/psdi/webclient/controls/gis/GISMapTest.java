/*
 * Opens the ASSET application and finds the plussmap control, whose data bean is a GISDataBean.
 * The test then checks that a map command the bean queues stays unsent until the control
 * instantiates its data source. It also checks that folding the control clears focus while
 * unfolding focuses it again. Last, it checks that both help events open help pages carrying the
 * lower-cased application name and the control id.
 */
package psdi.webclient.controls.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static psdi.pluss.webclient.beans.common.MapTabSite.command;

import org.junit.Test;

import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.pluss.webclient.beans.common.MapTabSite;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The map tab's control makes its bean, flushes the bean's commands, folds and opens its help. */
public class GISMapTest {

	@Test
	public void theMapControlMakesItsBeanFlushesItsCommandsFoldsAndOpensHelp() throws Exception {
		AppInstance app = MapTabSite.open("ASSET");
		WebClientSession s = app.getWebClientSession();
		GISMap control = (GISMap) s.findControl("plussmap");
		GISDataBean bean = (GISDataBean) control.getDataBean();
		assertEquals("plussmap", control.getProperty("datasrc"));

		MapTabSite.goTo(app, "MT-P2");
		// Starts a new request before the bean queues its command.
		s.newRequest();
		bean.showCurrentRecord();
		// showCurrentRecord only queues its command, so no command is visible yet.
		assertNull(command(s));
		control.instantiatedatasrc();
		assertEquals("showCurrent", command(s).get("operation"));

		// isExpanded returns a string, not a boolean.
		assertEquals("true", control.isExpanded());
		s.fireEvent(control, "toggleexpand", null);
		assertEquals("false", control.isExpanded());
		assertNull(s.getFocusControl());
		s.fireEvent(control, "toggleexpand", null);
		assertSame(control, s.getFocusControl());

		s.fireEvent(control, "spatialmaptabhelp", null);
		s.fireEvent(control, "spatialopenmaphelp", null);
		assertEquals("[/help/en/pluss/maptab.html?app=asset&control=plussmap, /help/en/pluss/openmap.html?app=asset&control=plussmap]",
				app.getOpenedURLs().toString());
	}
}
