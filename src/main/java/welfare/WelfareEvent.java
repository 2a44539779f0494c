package welfare;

/** What the sign-in panels ask their host screen to do. */
public enum WelfareEvent {
    EVENT_SIGNING, EVENT_DRAWER, EVENT_RECHARGE, EVENT_OPEN_VIP, EVENT_RELOAD_INFO, EVENT_COUPON,
    EVENT_OPEN_REPAIR, EVENT_REPAIR, EVENT_SHARE, EVENT_JUMP_LOGIN
}
