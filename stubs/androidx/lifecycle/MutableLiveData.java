// Stand-in for androidx.lifecycle.MutableLiveData: LiveData whose value anyone may post.
package androidx.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
