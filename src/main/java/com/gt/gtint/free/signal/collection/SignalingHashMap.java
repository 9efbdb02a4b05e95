/*
 * A ConcurrentHashMap that sends lists of values on an add signal for puts and on a remove signal
 * for removals and clears, after the map has changed. Both signals come from the statically
 * injected factory when an instance is created. clone returns a plain HashMap snapshot.
 */
package com.gt.gtint.free.signal.collection;

import com.gt.gtint.free.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends ConcurrentHashMap<K, V> {
    private static final long serialVersionUID = 6199928296346095212L;
    @Inject
    static SignalFactory _signalFactory;
    protected final SignalFactory.SignalImpl<List<V>> _addSignal = _signalFactory.createSignal();
    protected final SignalFactory.SignalImpl<List<V>> _removeSignal = _signalFactory.createSignal();

    @Override
    public void clear() {
        // Values are copied before clearing so handlers get them. An empty map dispatches nothing.
        List<V> removes = new ArrayList<>();
        removes.addAll(this.values());
        super.clear();
        if (!removes.isEmpty()) {
            _removeSignal.dispatch(removes);
        }
    }

    @Override
    public V put(K key, V value) {

        // The new value is dispatched even when it replaces an existing one. The replaced value is
        // only returned and is not signalled as removed.
        V result = super.put(key, value);

        List<V> change = new ArrayList<>();
        change.add(value);
        _addSignal.dispatch(change);

        return result;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
            // Calls super.put so no per-entry signal fires; one dispatch then carries all values
            // of m.
            super.put(entry.getKey(), entry.getValue());
        }
        if (!m.isEmpty()) {
            _addSignal.dispatch(new ArrayList<V>(m.values()));
        }
    }

    @Override
    public V remove(Object key) {
        V result = super.remove(key);
        if (result != null) {
            List<V> change = new ArrayList<>();
            change.add(result);
            _removeSignal.dispatch(change);
        }
        return result;
    }

    @Override
    public Map<K, V> clone() {
        return new HashMap<K, V>(this);
    }
}
