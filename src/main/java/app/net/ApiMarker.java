package app.net;

/**
 * API 标记接口（无成员）
 */
public interface ApiMarker {
}
