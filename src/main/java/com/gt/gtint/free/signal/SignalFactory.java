/*
 * Creates signals that hold their handlers weakly and call them synchronously on the thread that
 * dispatches. Each handler maps to a flag that says whether it is dropped after its first
 * dispatch.
 */
package com.gt.gtint.free.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

	public static class SignalImpl<T> implements Signal<T> {

        /**
         * Weak keys let a handler that nothing else references disappear without a call to remove.
         * The value is true for addOnce. Registering the same handler again overwrites its flag.
         */
        private WeakHashMap<Handler<T>, Boolean> _listeners = new WeakHashMap<>();

		private SignalImpl() {
		}

		@Override
		public void add(Signal.Handler<T> handler) {
			synchronized (this) {
				_listeners.put(handler, false);
			}
		}

		@Override
		public void addOnce(Signal.Handler<T> handler) {
			synchronized (this) {
				_listeners.put(handler, true);
			}
		}

		@Override
		public void remove(Signal.Handler<T> handler) {
			synchronized (this) {
				_listeners.remove(handler);
			}
		}

		@Override
		public void removeAll() {
			synchronized (this) {
				_listeners.clear();
			}
		}

		public void dispatch(T data) {
            // Handlers are copied under the lock and called after it is released, so a handler can
            // add or remove handlers without touching the map being iterated. One-shot entries are
            // removed while copying.
            List<Handler<T>> listenersClone = new ArrayList<>();
			synchronized (this) {
				Set<Map.Entry<Handler<T>, Boolean>> entrySet = _listeners.entrySet();
				Iterator<Map.Entry<Handler<T>, Boolean>> it = entrySet.iterator();
				while (it.hasNext()) {
					Map.Entry<Handler<T>, Boolean> entry = it.next();
                    listenersClone.add(entry.getKey());
					if (entry.getValue()) {
						it.remove();
					}
				}
			}
            for (Handler<T> handler : listenersClone) {
                handler.onDispatch(data);
            }
		}
	}

	@Inject
	public SignalFactory() {
	}

	public <T> SignalImpl<T> createSignal() {
		return new SignalImpl<T>();
	}
}
