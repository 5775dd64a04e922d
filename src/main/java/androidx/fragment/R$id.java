package androidx.fragment;

/**
 * Each constant is an int resource identifier for a view tag used by this library, so its value
 * must match the app's generated resource table.
 */
public final class R$id {
    /** A resource identifier of {@code R.id.fragment_container_view_tag}. */
    public static final int fragment_container_view_tag = 2131231332;
    /** A resource identifier of {@code R.id.special_effects_controller_view_tag}. */
    public static final int special_effects_controller_view_tag = 2131232253;
    /** A resource identifier of {@code R.id.visible_removing_fragment_view_tag}. */
    public static final int visible_removing_fragment_view_tag = 2131232750;
}
