package com.zenbedor.core.messagemgr;

/**
 * One id per observer interface; MessageManager keeps the attached observers of each id.
 */
public enum MessageID {
    /**
     * A new id needs no other set-up; MessageManager makes its list on first attach.
     */
    OBSERVER_APP,
    OBSERVER_CONF,
    OBSERVER_LIST,
    OBSERVER_LOCALMGR,
    OBSERVER_MUSIC,
    OBSERVER_NEWTAG,
    OBSERVER_REPORT,
    OBSERVER_USERMGR,
    OBSERVER_VIDEO,
}
