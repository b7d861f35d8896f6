/*
 * Builds the app's injection graph and pushes two shared services into app objects.
 * Builder.build() supplies default modules for any that were not set, and the constructor's
 * initialize wraps each module factory in DoubleCheck, so one CatalogApi and one ZennetraAPI serve
 * every target of a component. Each inject overload hands those objects to the target's members
 * injector. Activities and App receive both; ClickStream, ZennetraMessagingService,
 * ZennetraBaseActivity and ZennetraInstanceIdService receive only the CatalogApi; BaseBootActivity
 * receives nothing. Providers exist only after build(), so every inject call needs a built
 * component.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.AppFieldInjector;
import com.zennetra.Zennetra.ClickStream;
import com.zennetra.Zennetra.CatalogApi;
import com.zennetra.Zennetra.ZennetraApiClient;
import com.zennetra.Zennetra.EventStreamMembersInjector;
import com.zennetra.Zennetra.activities.BaseActivityMembersInjector;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity_MembersInjector;
import com.zennetra.Zennetra.push.ZennetraInstanceIdService;
import com.zennetra.Zennetra.push.ZennetraInstanceIdService_MembersInjector;
import com.zennetra.Zennetra.activities.boot.BaseBootActivity;
import com.zennetra.Zennetra.activities.boot.BootActivity;
import com.zennetra.Zennetra.activities.boot.OnboardActivity;
import com.zennetra.Zennetra.activities.login.SignupActivity;
import com.zennetra.Zennetra.activities.login.SignupConfirmPasswordActivity;
import com.zennetra.Zennetra.activities.profile.settings.AddressEditorActivity;
import com.zennetra.Zennetra.api.BaseZennetraApiModule_ProvideZennetraAPIFactory;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.push.ZennetraMessagingService;
import com.zennetra.Zennetra.push.MessagingServiceMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The type Dagger zennetra injection component.
 */
public final class DaggerZennetraInjectionComponent implements ZennetraInjectionComponent {
    /**
     * Assigned once in initialize and never replaced, so every get() within this component returns
     * the same CatalogApi.
     */
    private Provider<CatalogApi> provideZennetraServiceProvider;

    /**
     * Also assigned once; the ZennetraAPI module is called only on the first get().
     */
    private Provider<ZennetraAPI> provideZennetraAPIProvider;

    /**
     * Only Builder.build() reaches this, after it has filled both module fields, so initialize
     * never hands a null module to a factory.
     */
    private DaggerZennetraInjectionComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Builder builder.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create zennetra injection component.
     *
     * @return the zennetra injection component
     */
    public static ZennetraInjectionComponent create() {
        // Same as builder().build() with no modules set, so both default modules are created.
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Both providers memoize, so one CatalogApi and one ZennetraAPI are shared by everything
        // this component injects, and each module is called only on the first get().
        // BaseServiceModule's static field can also make one CatalogApi outlive this component.
        this.provideZennetraServiceProvider =
                DoubleCheck.provider(BaseServiceModule_ProvideZennetraServiceFactory.create(builder.zennetraServiceModule));

        this.provideZennetraAPIProvider =
                DoubleCheck.provider(BaseZennetraApiModule_ProvideZennetraAPIFactory.create(builder.zennetraApiModule));
    }

    @Override
    public void inject(BootActivity newBootActivity) {
        // Each public inject delegates to a private helper that returns the same instance it was
        // given.
        injectBootActivity(newBootActivity);
    }

    @Override
    public void inject(BaseBootActivity newBaseBootActivity) {
        // No members to inject
    }

    @Override
    public void inject(OnboardActivity newOnboardActivity) {
        injectOnboardActivity(newOnboardActivity);
    }

    @Override
    public void inject(SignupActivity newSignupActivity) {
        injectSignupActivity(newSignupActivity);
    }

    @Override
    public void inject(SignupConfirmPasswordActivity newSignupConfirmPasswordActivity) {
        injectSignupConfirmPasswordActivity(newSignupConfirmPasswordActivity);
    }

    @Override
    public void inject(AddressEditorActivity newAddressEditorActivity) {
        injectAddressEditorActivity(newAddressEditorActivity);
    }

    /**
     * Activity targets receive both the CatalogApi and the ZennetraAPI through
     * BaseActivityMembersInjector. The same two calls repeat for each activity type below.
     */
    private AddressEditorActivity injectAddressEditorActivity(AddressEditorActivity instance) {
        // The CatalogApi is cast to ZennetraApiClient here, so the provided object must be a
        // ZennetraApiClient at runtime or this throws ClassCastException.
        BaseActivityMembersInjector.injectLocationPresenter(instance, (ZennetraApiClient) provideZennetraServiceProvider.get());
        BaseActivityMembersInjector.injectZennetraApi(instance, provideZennetraAPIProvider.get());
        return instance;
    }

    @Override
    public void inject(App newApp) {
        injectApp(newApp);
    }

    /**
     * App uses its own AppFieldInjector but receives the same two shared instances as the
     * activities.
     */
    private App injectApp(App instance) {
        // Same runtime cast as the activities, applied to the one shared CatalogApi.
        AppFieldInjector.injectServices(instance, (ZennetraApiClient) provideZennetraServiceProvider.get());
        AppFieldInjector.injectApi(instance, provideZennetraAPIProvider.get());
        return instance;
    }

    @Override
    public void inject(BaseActivity newBaseActivity) {
        // Java picks among these inject overloads by the argument's compile-time type, so an
        // object passed through a BaseActivity reference lands here and gets both services.
        injectZennetraBaseActivity(newBaseActivity);
    }

    /**
     * Identical to the other activity helpers; any change to what activities receive has to be
     * made in each of them.
     */
    private OnboardActivity injectOnboardActivity(OnboardActivity instance) {
        BaseActivityMembersInjector.injectLocationPresenter(instance, (ZennetraApiClient) provideZennetraServiceProvider.get());
        BaseActivityMembersInjector.injectZennetraApi(instance, provideZennetraAPIProvider.get());
        return instance;
    }

    private BaseActivity injectZennetraBaseActivity(BaseActivity instance) {
        BaseActivityMembersInjector.injectLocationPresenter(instance, (ZennetraApiClient) provideZennetraServiceProvider.get());
        BaseActivityMembersInjector.injectZennetraApi(instance, provideZennetraAPIProvider.get());
        return instance;
    }

    private BootActivity injectBootActivity(BootActivity instance) {
        BaseActivityMembersInjector.injectLocationPresenter(instance, (ZennetraApiClient) provideZennetraServiceProvider.get());
        BaseActivityMembersInjector.injectZennetraApi(instance, provideZennetraAPIProvider.get());
        return instance;
    }

    private SignupActivity injectSignupActivity(SignupActivity instance) {
        BaseActivityMembersInjector.injectLocationPresenter(instance, (ZennetraApiClient) provideZennetraServiceProvider.get());
        BaseActivityMembersInjector.injectZennetraApi(instance, provideZennetraAPIProvider.get());
        return instance;
    }

    private SignupConfirmPasswordActivity injectSignupConfirmPasswordActivity(SignupConfirmPasswordActivity instance) {
        BaseActivityMembersInjector.injectLocationPresenter(instance, (ZennetraApiClient) provideZennetraServiceProvider.get());
        BaseActivityMembersInjector.injectZennetraApi(instance, provideZennetraAPIProvider.get());
        return instance;
    }

    @Override
    public void inject(ZennetraMessagingService newService) {
        injectZennetraMessagingService(newService);
    }

    /**
     * Event-stream targets get only the CatalogApi; no ZennetraAPI is injected.
     */
    private ClickStream injectEventStream(ClickStream instance) {
        // No cast here: EventStreamMembersInjector takes the CatalogApi as provided.
        EventStreamMembersInjector.injectZennetraService(instance, provideZennetraServiceProvider.get());
        return instance;
    }

    @Override
    public void inject(ClickStream newEventStream) {
        injectEventStream(newEventStream);
    }

    private ZennetraMessagingService injectZennetraMessagingService(ZennetraMessagingService instance) {
        // The messaging service gets only the CatalogApi, also uncast.
        MessagingServiceMembersInjector.injectZennetraService(instance, provideZennetraServiceProvider.get());
        return instance;
    }

    @Override
    public void inject(ZennetraBaseActivity activity) {
        // Handled inline without a helper, and only the CatalogApi is set, unlike the BaseActivity
        // overload.
        ZennetraBaseActivity_MembersInjector.injectZennetraService(activity, provideZennetraServiceProvider.get());
    }

    @Override
    public void inject(ZennetraInstanceIdService service) {
        // Also receives only the shared CatalogApi.
        ZennetraInstanceIdService_MembersInjector.injectMZennetraService(service, provideZennetraServiceProvider.get());
    }

    /**
     * The type Builder.
     */
    public static final class Builder {
        /**
         * ZennetraServiceModule must be a BaseServiceModule for the factory call in initialize to
         * compile, so its service comes through provideZennetraService.
         */
        private ZennetraServiceModule zennetraServiceModule;

        private ZennetraApiModule zennetraApiModule;

        private Builder() {
        }

        /**
         * Build zennetra injection component.
         *
         * @return the zennetra injection component
         */
        public ZennetraInjectionComponent build() {
            // A module passed through a setter is kept; only unset ones are created here.
            if (zennetraServiceModule == null) {
                this.zennetraServiceModule = new ZennetraServiceModule();
            }
            if (zennetraApiModule == null) {
                this.zennetraApiModule = new ZennetraApiModule();
            }
            // Each build() makes a new component with its own DoubleCheck providers, so two
            // components do not share a ZennetraAPI, and building twice from one Builder reuses
            // the same module objects.
            return new DaggerZennetraInjectionComponent(this);
        }

        /**
         * Zennetra service module builder.
         *
         * @param zennetraServiceModule the zennetra service module
         * @return the builder
         */
        public Builder zennetraServiceModule(ZennetraServiceModule zennetraServiceModule) {
            // A null argument throws NullPointerException right away instead of silently falling
            // back to the default module at build().
            this.zennetraServiceModule = Preconditions.checkNotNull(zennetraServiceModule);
            return this;
        }

        /**
         * Zennetra api module builder.
         *
         * @param zennetraApiModule the zennetra api module
         * @return the builder
         */
        public Builder zennetraApiModule(ZennetraApiModule zennetraApiModule) {
            // Same rule as the service setter: null is rejected immediately.
            this.zennetraApiModule = Preconditions.checkNotNull(zennetraApiModule);
            return this;
        }
    }
}
