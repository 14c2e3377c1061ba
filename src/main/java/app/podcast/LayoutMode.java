package app.podcast;

/** 订阅列表的布局（设置键 subscription_layout 保存其名字）。 */
public enum LayoutMode {
    LIST,
    GRID,
    TIMELINE
}
