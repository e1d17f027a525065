package jp.co.fenrovex.ic.connectstation.tiles.cancel;

/**
 * 处理中的取消信号
 */
public interface CancelSignal {

	/**
	 * 判断是否取消
	 * @return 是否取消
	 */
	public boolean isCancelled();

}
