/*
 * Injection entry point the generated component supplies for NewPaymentMethodActivity.
 */
package com.zennetra.Zennetra.activities.profile.settings;

public interface PaymentMethodInjector  {
    void inject(NewPaymentMethodActivity activity);
}
