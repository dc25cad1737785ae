package listener;

import java.util.ArrayList;

/** Receives the notification categories (NotifyCategoryModel rows) from the server, or the error message. */
public interface CategoryListListener {
    void onSuccess(ArrayList categoryList);

    void onError(String message);
}
