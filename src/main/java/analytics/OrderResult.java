/*
 * Read-only serializable holder for an order id and an HTML string, with getters and no setters.
 */
package analytics;

import java.io.Serializable;

public class OrderResult implements Serializable
{
    private String orderId;
    private String html;
    
    public String getOrderId()
    {
        return orderId;
    }

    public String getHtml()
    {
        return html;
    }
}
