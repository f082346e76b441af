package evvovo.proc;

/**
 * JXAbstractProcessは、Fantastikkの文書加工処理の抽象的定義クラスです。<br>
 * <br>
 * prepare()とprocess()の動作は、実装クラスのオーバーライドによって定義されます。
 *
 */
public abstract class JXAbstractProcess implements Runnable {

	/** 加工処理の成否 */
	private boolean success = false;

	/** 加工処理に要した時間 */
	private long execTime = 0L;

	/** 処理中に発生した例外 */
	private Throwable occurrence;

	/**
	 * このメソッドは、初期化処理と加工処理を実行し、その実行時間を計測するために使用されます。<br>
	 * <br>
	 */
	public void run() {
		long start = System.currentTimeMillis();
		// Timing starts before the collection, so the time spent in gc is included in execTime.
		System.gc();

		// If prepare or process throws, success and execTime keep their previous values.
		this.prepare(); // 初期化
		this.success = this.process(); // 加工処理実行

		long end = System.currentTimeMillis();
		// If the clock goes backwards, execTime is 0 rather than negative.
		execTime = (start < end) ? (end - start) : 0L;
	}

	/**
	 * このメソッドは、Fantastikk処理の成否を返却するために使用されます。<br>
	 * <br>
	 *
	 * @return 加工処理の成否
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * このメソッドは、Fantastikk処理の実行に要した時間を返却するために使用されます。<br>
	 * <br>
	 *
	 * @return 加工処理の実行に要した時間
	 */
	public long getExecTime() {
		return execTime;
	}

	/**
	 * このメソッドは、Fantastikk処理に特有の初期化処理を実装するために使用されます。<br>
	 * <br>
	 */
	protected abstract void prepare();

	/**
	 * このメソッドは、実行対象とする加工処理をprocess()メソッドにオーバーライドするために使用されます。<br>
	 * <br>
	 *
	 * @return trueはprocessの実行に成功、falseは失敗
	 */
	protected abstract boolean process();

	/**
	 * 処理中に発生した例外を設定します。
	 *
	 * @param occurrence 発生した例外
	 */
	protected void setOccurrence(Throwable occurrence){
		this.occurrence = occurrence;
	}

	/**
	 * 処理中に発生した例外を返却します。
	 *
	 * @return 発生した例外
	 */
	public Throwable getOccurrence(){
		return occurrence;
	}
}
