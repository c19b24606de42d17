// androidx.lifecycle.LiveData under the name the decompiled files use (d = getValue, e = observe, i = removeObserver); hands on to lifecycle-livedata-core.
package androidx.lifecycle;

public class c0_2<T> extends MutableLiveData<T> {
    public c0_2() {
    }

    public c0_2(T value) {
        super(value);
    }

    public T d() {
        return getValue();
    }

    public void e(LifecycleOwner owner, Observer<? super T> observer) {
        observe(owner, observer);
    }

    public void i(Observer<? super T> observer) {
        removeObserver(observer);
    }
}
