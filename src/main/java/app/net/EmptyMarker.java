package app.net;

/**
 * 标记接口（无成员）
 */
public interface EmptyMarker {
}
