package jp.co.fenrovex.ic.connectstation;

public interface LoadListener {
    public void onLoaded(Album album, Boolean success);

    public void onStart();

    public void onStop();
    
    public void onCancel();
}
