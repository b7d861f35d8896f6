/*
 * Declares the single injection entry point that AddressEditorBase calls on its generated
 * component.
 */
package com.zennetra.Zennetra.activities.profile.settings;

public interface AddressEditorInjector {

    void inject(AddressEditorActivity addressEditorActivity);
}
