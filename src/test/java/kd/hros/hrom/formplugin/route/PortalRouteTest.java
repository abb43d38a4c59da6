/*
 * Checks three portal route forms against routes-params-workflow.json. The assistant route hides
 * its panel and caches its portal for a new tab. The PC route asks for the privacy statement
 * before showing the extension portal, and the mobile route replaces the home page. For a user
 * without an employee, every route cancels its own opening.
 */
package kd.hros.hrom.formplugin.route;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

class PortalRouteTest extends RunnerTestBase {

    @Test
    void assistantRouteShowsItsPortalToBeOpenedInANewTab() {
        List<String> out = run("data data/routes-params-workflow.json", "user 1001 100", "open hrom_hraiaportalroute", "show");
        assertShown(out, "flexpanelap hidden");
        assertShown(out, "show hrobs_pc_aiportalhome as InCurrentForm");
        assertShown(out, "cached show parameter hrobs_pc_aiportalhome as NewTabPage in tabap");
    }

    @Test
    void pcRouteAsksForPrivacyThenShowsTheDeployedExtensionPortal() {
        List<String> out = run("data data/routes-params-workflow.json", "user 1001 100", "open hrom_pcportalroute");
        assertShown(out, "show hrobs_pc_privacy as Modal");
        assertShown(out, "params {name=\"隐私声明2026\", id=62, content=\"我们仅为开具证明使用您的信息\"}");
        // Returning true from the privacy dialog shows the portal inside the route form; returning
        // false closes the route.
        out = run("return true");
        assertShown(out, "[hrom_pcportalroute] show hrobs_ext_portal_pc as InCurrentForm");
    }

    @Test
    void pcRouteClosesOnARefusalAndSkipsPrivacyOnceAgreed() {
        run("data data/routes-params-workflow.json", "user 1001 100", "open hrom_pcportalroute");
        assertShown(run("return false"), "[hrom_pcportalroute] closed");
        // User 1002 gets the portal without any privacy form.
        List<String> out = run("user 1002", "open hrom_pcportalroute");
        assertNotShown(out, "privacy");
        assertShown(out, "show hrobs_ext_portal_pc as InCurrentForm");
    }

    @Test
    void mobileRouteDefaultsTheAppAndReplacesTheHomePage() {
        List<String> out = run("data data/routes-params-workflow.json", "user 1002 100", "open hrom_mobportalroute", "show");
        assertShown(out, "show hrobs_mob_portalhome as ReplaceHomePage");
        // User 1002 gets the mobile home with app hssc; user 1001 gets the mobile privacy form
        // first.
        assertShown(out, "app hssc");
        assertShown(run("user 1001", "open hrom_mobportalroute"), "show hrobs_mob_privacy as ReplaceHomePage");
    }

    @Test
    void aUserWithoutEmployeeCannotOpenAnyRoute() {
        run("data data/routes-params-workflow.json", "user 1003 100");
        // For user 1003, each route cancels opening with the no-employee message and shows no
        // form.
        for (String form : new String[] {"hrom_hraiaportalroute", "hrom_pcportalroute", "hrom_mobportalroute"}) {
            List<String> out = run("open " + form);
            assertShown(out, "[" + form + "] opening cancelled: 当前用户没有关联的员工信息");
            assertNotShown(out, "show ");
        }
    }
}
