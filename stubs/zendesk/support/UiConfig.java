package zendesk.support;

import java.io.Serializable;

/**
 * Stand-in for Zendesk Support's UiConfig: how a Zendesk screen is shown. The stand-in's help
 * centre (zendesk.support.guide.HelpCenterActivity) has one setting, whether its contact-us button
 * shows.
 */
public class UiConfig implements Serializable {

    private final boolean contactUsButtonVisible;

    public UiConfig(boolean contactUsButtonVisible) {
        this.contactUsButtonVisible = contactUsButtonVisible;
    }

    public boolean isContactUsButtonVisible() {
        return contactUsButtonVisible;
    }
}
