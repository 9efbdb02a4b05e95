/*
 * Contract for a broadcast channel: handlers register, either for every dispatch or for one only,
 * and receive the dispatched data.
 */
package com.gt.gtint.free.signal;

public interface Signal<T> {

	public static interface Handler<T> {

		public void onDispatch(T data);

	}

	public void add(Handler<T> handler);

	public void addOnce(Handler<T> handler);

	public void remove(Handler<T> handler);

	public void removeAll();

}
