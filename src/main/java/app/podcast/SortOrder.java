package app.podcast;

/** 订阅列表的排序方式（设置键 subscription_sort 保存其名字）。 */
public enum SortOrder {
    UPDATED,
    NAME
}
