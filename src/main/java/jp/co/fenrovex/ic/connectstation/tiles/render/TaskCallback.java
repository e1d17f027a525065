/*
 * Empty marker interface; TaskExecutor keeps one in a static field.
 */
package jp.co.fenrovex.ic.connectstation.tiles.render;

public interface TaskCallback {
}
