/*
 * Callback that receives a list of KeyPairBoolData items through onItemsSelected.
 */
package welberia.joshhighsir.utils;

import java.util.List;

public interface SpinnerListener {
    public void onItemsSelected(List<KeyPairBoolData> items);
}
