/*
 * Callbacks the host activity implements; OrderFormFragment calls editOrder or cancelOrder with
 * form type, product id, form JSON and order id.
 */
package app.astro;

public interface OrderFormListener {
    void cancelOrder(String formType, String productId, String order, String orderId);
    void saveOrder(String formType, String productId, String order, String orderId);
    void editOrder(String formType, String productId, String order, String orderId);

    void onFormDetailsLoaded(AstroFormData data, String cityName);
}
