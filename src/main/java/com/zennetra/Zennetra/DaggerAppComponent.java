/*
 * Builds the app's shared objects on first use and hands them to the application, a messaging
 * service, activities and fragments. The outer class caches one instance each of the bus, the
 * OkHttp client, Retrofit, the API service, the preference manager, the Apollo content client and
 * the two objects made from the Zennetra modules. Nested component classes reach those caches
 * through DaggerAppComponent.this, while repositories are made new on each request. Callers start
 * at builder(), must pass the application context module, then call build(). From the component,
 * retainedComponentBuilder leads to activity components, which lead to fragment components and
 * view-model factories; the API service needs Retrofit, which needs the OkHttp client.
 */
package com.zennetra.Zennetra;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.BaseActivityMembersInjector;
import com.zennetra.Zennetra.activities.addonitems.AddOnItemsFragment;
import com.zennetra.Zennetra.activities.addonitems.AddonItemsMembersInjector;
import com.zennetra.Zennetra.activities.boot.BootActivity;
import com.zennetra.Zennetra.activities.boot.BootFragment;
import com.zennetra.Zennetra.activities.boot.OnboardActivity;
import com.zennetra.Zennetra.activities.boot.SplashActivity;
import com.zennetra.Zennetra.activities.cart.CartActivity;
import com.zennetra.Zennetra.activities.cart.CartActivityBusInjector;
import com.zennetra.Zennetra.activities.cart.CartFragment;
import com.zennetra.Zennetra.activities.cart.CartFragmentInjections;
import com.zennetra.Zennetra.activities.checkout.finalize.CheckoutReviewFragment;
import com.zennetra.Zennetra.activities.checkout.finalize.FinalizeFactoryBinder;
import com.zennetra.Zennetra.activities.checkout.schedule.ScheduleDeliveryActivity;
import com.zennetra.Zennetra.activities.login.MatchedAddressActivity;
import com.zennetra.Zennetra.activities.login.SignupActivity;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.activities.main.browse.CallbacksInjector;
import com.zennetra.Zennetra.activities.main.browse.MyReviewsFragment;
import com.zennetra.Zennetra.activities.ordersummary.DeliveryFragmentInjections;
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryFragment;
import com.zennetra.Zennetra.activities.ordersummary.TrackingListActivity;
import com.zennetra.Zennetra.activities.product.AvailableStoresFragment;
import com.zennetra.Zennetra.activities.product.ZennetraApiInjector;
import com.zennetra.Zennetra.activities.product.EventBusInjector;
import com.zennetra.Zennetra.activities.product.MainScreenInjector;
import com.zennetra.Zennetra.activities.product.ProductAttributeFragment;
import com.zennetra.Zennetra.activities.product.ProductDetailFragment;
import com.zennetra.Zennetra.activities.product.ProductReviewsFragment;
import com.zennetra.Zennetra.activities.profile.settings.AddressEditorActivity;
import com.zennetra.Zennetra.activities.profile.settings.AddressListActivity;
import com.zennetra.Zennetra.activities.profile.settings.NewPaymentMethodActivity;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.injection.BusModule_ProvideBusFactory;
import com.zennetra.Zennetra.injection.ZennetraApiModule;
import com.zennetra.Zennetra.injection.ZennetraApiModule_ProvideZennetraApiFactory;
import com.zennetra.Zennetra.injection.ZennetraServiceModule;
import com.zennetra.Zennetra.injection.ZennetraServiceModule_ProvideZennetraServiceFactory;
import com.zennetra.Zennetra.injection.NetworkModule_ProvideZennetraRetrofitClientFactory;
import com.zennetra.Zennetra.injection.NetworkModule_ProvideOkHttpFactory;
import com.zennetra.Zennetra.injection.ServicesModule_ProvideApiServiceFactory;
import com.zennetra.Zennetra.injection.NetworkModule_ProvideApolloContentClientFactory;
import com.zennetra.Zennetra.injection.NetworkModule_ProvideContentOkHttpFactory;
import com.zennetra.Zennetra.injection.NetworkModule_ProvideEldeRioClientFactory;
import com.zennetra.Zennetra.injection.UberLoginManagerFactory_Impl;
import com.zennetra.Zennetra.injection.UberLoginManager_Factory;
import com.zennetra.Zennetra.prefs.SharedPrefManager;
import com.zennetra.Zennetra.activities.boot.DeliveryAddressActivityV2;
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideLoadingFragment;
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.share.giftee.GiftingGuideGifteeShareFragment;
import com.zennetra.Zennetra.activities.gifting.ConfirmGiftAddressActivity;
import com.zennetra.Zennetra.activities.gifting.GiftNoteActivity;
import com.zennetra.Zennetra.activities.gifting.GiftRecipientDetailsActivity;
import com.zennetra.Zennetra.activities.main.tabs.UberOneActivity;
import com.zennetra.Zennetra.activities.profile.settings.DeleteAccountActivity;
import com.apollographql.apollo.ApolloClient;
import com.zennetra.Zennetra.push.ZennetraMessagingService;
import com.zennetra.Zennetra.push.ServiceBinder;
import com.zennetra.Zennetra.repository.AddressRepository;
import com.zennetra.Zennetra.repository.AvailabilityRepository;
import com.zennetra.Zennetra.repository.ProductRepository;
import com.zennetra.Zennetra.repository.UserRepository;
import com.zennetra.Zennetra.repository.api.ZennetraApiService;
import com.squareup.otto.Bus;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class DaggerAppComponent extends AppEntryPoint {
  /**
   * Module passed to the service factory when the ZennetraApiClient is first made; build()
   * supplies a default instance when none was set.
   */
  private final ZennetraServiceModule zennetraServiceModule;

  /**
   * Module passed to the API factory on the first getZennetraApi call; like the service module it
   * is default-made in build().
   */
  private final ZennetraApiModule zennetraApiModule;

  /**
   * The only module the builder requires; every Application lookup in this graph goes through it,
   * including the lambda that injectBaseActivity hands to the login manager factory.
   */
  private final ApplicationContextModule applicationModule;

  /**
   * Each binding field starts as its own MemoizedSentinel instance, and while it still holds that object the
   * value has not been made. The fields are volatile so that a thread which skips the lock still
   * sees the object another thread stored.
   */
  private volatile Object zennetraService = new MemoizedSentinel();

  private volatile Object zennetraApi = new MemoizedSentinel();

  private volatile Object bus = new MemoizedSentinel();

  private volatile Object okHttp = new MemoizedSentinel();

  /**
   * Built from the cached OkHttp client, so the okHttp field is always filled by the time this one
   * is.
   */
  private volatile Object retrofitClient = new MemoizedSentinel();

  /**
   * Filled only through getApiService, which needs Retrofit first; every repository made here
   * wraps this one instance.
   */
  private volatile Object apiService = new MemoizedSentinel();

  private volatile Object sharedPrefManager = new MemoizedSentinel();

  /**
   * Unlike okHttp, the content HTTP client handed to this Apollo client is not kept in a field of
   * this class.
   */
  private volatile Object apolloContentClient = new MemoizedSentinel();

  /**
   * Only stores the modules; no binding is created until a getter first asks for it.
   */
  private DaggerAppComponent(ApplicationContextModule applicationModuleParam,
      ZennetraApiModule zennetraApiModuleParam, ZennetraServiceModule zennetraServiceModuleParam) {
    this.zennetraServiceModule = zennetraServiceModuleParam;
    this.zennetraApiModule = zennetraApiModuleParam;
    this.applicationModule = applicationModuleParam;

  }

  /**
   * The only way to get a component, since both constructors are private; see
   * AppComponentBuilder.build for the module it requires.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  // Double-checked lazy creation of the singleton binding.
  private ZennetraAPI getZennetraApi() {
    // Reads the volatile field once; after the first creation this single read and the instanceof
    // check are the whole cost of a call.
    Object local = zennetraApi;
    if (local instanceof MemoizedSentinel) {
      // Locks this field's own sentinel object, so threads creating different bindings never wait
      // on each other; only callers racing for this one binding do.
      synchronized(local) {
        // Re-read under the lock: a thread that waited here may find the value already stored by
        // the thread that held the lock, and must not make a second ZennetraAPI.
        local = zennetraApi;
        if (local instanceof MemoizedSentinel) {
          local = ZennetraApiModule_ProvideZennetraApiFactory.provideZennetraApi(zennetraApiModule);
          // Storing the value replaces the sentinel for good; nothing resets the field, so every
          // later call returns this same object without locking.
          zennetraApi = local;
        }
      }
    }
    return (ZennetraAPI) local;
  }

  /**
   * Public because AppEntryPoint exposes it; code outside the graph gets the same Bus that App,
   * fragments and activities receive, created by whichever caller asks first.
   */
  @Override
  public Bus getBus() {
    Object local = bus;
    if (local instanceof MemoizedSentinel) {
      synchronized(local) {
        local = bus;
        if (local instanceof MemoizedSentinel) {
          local = BusModule_ProvideBusFactory.provideBus();
          bus = local;
        }
      }
    }
    return (Bus) local;
  }

  private ZennetraApiService getApiService() {
    Object local = apiService;
    if (local instanceof MemoizedSentinel) {
      // While holding this lock, the call below may take the Retrofit lock and then the OkHttp
      // lock. The order is always API service, then Retrofit, then OkHttp, so these nested locks
      // never form a cycle.
      synchronized(local) {
        local = apiService;
        if (local instanceof MemoizedSentinel) {
          // Trace of a first call with all three fields unset: getRetrofitClient finds its
          // sentinel and calls getOkHttpClient, which stores a new OkHttpClient. Retrofit is built
          // from that client and stored, and then the API service is built from that Retrofit and
          // stored here. A second call returns at the first instanceof check.
          local = ServicesModule_ProvideApiServiceFactory.provideApiService(getRetrofitClient());
          apiService = local;
        }
      }
    }
    return (ZennetraApiService) local;
  }

  private SharedPrefManager getSharedPrefManager() {
    Object local = sharedPrefManager;
    if (local instanceof MemoizedSentinel) {
      synchronized(local) {
        local = sharedPrefManager;
        if (local instanceof MemoizedSentinel) {
          // The preference manager is built from the Application taken from the context module,
          // not from any activity.
          local = new SharedPrefManager(ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationModule));
          sharedPrefManager = local;
        }
      }
    }
    return (SharedPrefManager) local;
  }

  private ApolloClient getApolloContentClient() {
    Object local = apolloContentClient;
    if (local instanceof MemoizedSentinel) {
      synchronized(local) {
        local = apolloContentClient;
        if (local instanceof MemoizedSentinel) {
          // The content OkHttp client is made inline as an argument. Only the resulting
          // ApolloClient is kept, so on this path the inline call runs once.
          local = NetworkModule_ProvideApolloContentClientFactory.provideApolloContentClient(
              NetworkModule_ProvideContentOkHttpFactory.provideContentOkHttp(),
              ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationModule));
          apolloContentClient = local;
        }
      }
    }
    return (ApolloClient) local;
  }

  private UserRepository getUserRepository() {
    // Not cached: each call returns a new UserRepository, but all of them share the one API
    // service, preference manager and Apollo client held above.
    return new UserRepository(getApiService(), getSharedPrefManager(), getApolloContentClient());
  }

  private AvailabilityRepository getAvailabilityRepository() {
    // Takes the same three shared objects as the user repository, in a different order that
    // follows this constructor's parameter list.
    return new AvailabilityRepository(getApiService(), getApolloContentClient(), getSharedPrefManager());
  }

  private ProductRepository getProductRepository() {
    // A new ProductRepository on each call. Its third argument is built afresh on every call from
    // the content OkHttp and client factories instead of being taken from a field here, while the
    // API service and Apollo client are the cached ones.
    return new ProductRepository(getApiService(), getApolloContentClient(),
        NetworkModule_ProvideEldeRioClientFactory.provideEldeRioClient(
            NetworkModule_ProvideContentOkHttpFactory.provideContentOkHttp(),
            ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationModule)));
  }

  private ZennetraApiClient getZennetraService() {
    Object local = zennetraService;
    if (local instanceof MemoizedSentinel) {
      synchronized(local) {
        local = zennetraService;
        if (local instanceof MemoizedSentinel) {
          // Made from the service module the builder stored, which is the default instance because
          // the builder has no setter for it.
          local = ZennetraServiceModule_ProvideZennetraServiceFactory.provideZennetraService(zennetraServiceModule);
          zennetraService = local;
        }
      }
    }
    return (ZennetraApiClient) local;
  }

  private Retrofit getRetrofitClient() {
    Object local = retrofitClient;
    if (local instanceof MemoizedSentinel) {
      synchronized(local) {
        local = retrofitClient;
        if (local instanceof MemoizedSentinel) {
          local = NetworkModule_ProvideZennetraRetrofitClientFactory.provideZennetraRetrofitClient(getOkHttpClient());
          retrofitClient = local;
        }
      }
    }
    return (Retrofit) local;
  }

  private OkHttpClient getOkHttpClient() {
    Object local = okHttp;
    if (local instanceof MemoizedSentinel) {
      synchronized(local) {
        local = okHttp;
        if (local instanceof MemoizedSentinel) {
          // Called only from getRetrofitClient, so the first request for Retrofit is what creates
          // this client.
          local = NetworkModule_ProvideOkHttpFactory.provideOkHttp();
          okHttp = local;
        }
      }
    }
    return (OkHttpClient) local;
  }

  /**
   * Sets the service client, the API and the bus on the App, in that order. If nothing asked for
   * them earlier, these three calls are what create those cached objects.
   */
  private App injectApp(App instance) {
    AppFieldInjector.injectServices(instance, getZennetraService());
    AppFieldInjector.injectApi(instance, getZennetraApi());
    AppFieldInjector.injectBus(instance, getBus());
    return instance;
  }

  @Override
  public void inject(App app) {
    // The returned instance is ignored; the App passed in is filled in place.
    injectApp(app);
  }

  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Each call returns a fresh builder, and each component built from it keeps its own lifecycle
    // object.
    return new ActivityRetainedComponentBuilder();
  }

  @Override
  public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
    // Each call returns a new builder, but every component it builds injects the same cached
    // ZennetraApiClient.
    return new MessagingServiceBuilder();
  }

  private final class MessagingServiceBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    private Service service;

    @Override
    public MessagingServiceBuilder service(Service service) {
      // checkNotNull throws at once on a null service instead of failing later in build().
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public PushEntryPoint build() {
      // Throws if service(...) was never called, so build() cannot run without a service, even
      // though the component does not keep it.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new MessagingServiceComponent(service);
    }
  }

  private final class MessagingServiceComponent extends PushEntryPoint {
    /**
     * The Service argument is not kept. Every messaging service receives the component's single
     * ZennetraApiClient.
     */
    private MessagingServiceComponent(Service stubParam) {}

    private ZennetraMessagingService injectService(ZennetraMessagingService instance) {
      ServiceBinder.bind(instance , DaggerAppComponent.this.getZennetraService());
      return instance;
    }

    @Override
    public void inject(ZennetraMessagingService service) {
      injectService(service);
    }
  }

  /**
   * Needs no input, unlike the other builders here, so build() can be called directly.
   */
  private final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    @Override
    public ApplicationEntryPoint build() {
      return new ActivityRetainedComponent();
    }
  }

  private final class ActivityRetainedComponent extends ApplicationEntryPoint {
    /**
     * Belongs to each retained component, not to the app: every ActivityRetainedComponent has its
     * own sentinel and so its own lifecycle object.
     */
    private volatile Object componentManager = new MemoizedSentinel();

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder();
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The cached value is stored as Object; this cast succeeds only because the lifecycle
      // factory's result is an ActivityRetainedLifecycle.
      return (ActivityRetainedLifecycle) getComponentManager();
    }

    private Object getComponentManager() {
      Object local = componentManager;
      if (local instanceof MemoizedSentinel) {
        synchronized(local) {
          local = componentManager;
          if (local instanceof MemoizedSentinel) {
            // Made at most once per retained component, using the same double-checked pattern as
            // the outer fields.
            local = ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
            componentManager = local;
          }
        }
      }
      return local;
    }

    /**
     * Holds the activity only so build() can check that one was supplied.
     */
    private final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
      private Activity activity;

      @Override
      public ActivityComponentBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public ActivityEntryPoint build() {
        // Throws if activity(...) was never called; the activity is then passed to a constructor
        // that drops it.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityComponent(activity);
      }
    }

    private final class ActivityComponent extends ActivityEntryPoint {
      private ActivityComponent(Activity activity) {}

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Builds a new factory holder on every call from the Application, an empty key set and a
        // fresh ViewModelComponentBuilder. Together with the empty map in ViewModelComponent, this
        // means the graph contributes no view models of its own.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory
                .newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(DaggerAppComponent.this.applicationModule), 
                Collections.emptySet(), new ViewModelComponentBuilder());
      }

      @Override
      public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentComponentBuilder();
      }

      private final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
        private Fragment fragment;

        @Override
        public FragmentComponentBuilder fragment(Fragment fragment) {
          this.fragment = Preconditions.checkNotNull(fragment);
          return this;
        }

        @Override
        public FragmentEntryPoint build() {
          // Throws when fragment(...) was skipped, matching the activity builder.
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentComponent(fragment);
        }
      }

      private final class FragmentComponent extends FragmentEntryPoint {
        private FragmentComponent(Fragment fragment) {}

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
          // Fragments have no factory of their own and delegate to the enclosing activity
          // component, so every call here also builds a new factory holder.
          return ActivityComponent.this.getHiltInternalFactoryFactory();

        }

        @Override
        public void inject(BootFragment baseFragmentParam) {
          // No members to inject.
        }

        private AvailableStoresFragment injectSelectionDialog(
            AvailableStoresFragment instance) {
          // Sets only the shared bus; this fragment gets no API or repository from the graph.
          EventBusInjector.injectBus(instance , DaggerAppComponent.this.getBus());
          return instance;
        }
        
        @Override

        public void inject(AvailableStoresFragment availableStoresFragment) {
          injectSelectionDialog(availableStoresFragment);

        }
        
        private ProductAttributeFragment injectCheckoutStep(
            ProductAttributeFragment instance) {
          // No members to inject.
          return instance;
        }
        
        @Override

        public void injectSheet(ProductAttributeFragment productAttributeFragment) {
          // The helper sets nothing, so this fragment receives no objects from the graph.
          injectCheckoutStep(productAttributeFragment);

        }
        
        private CheckoutReviewFragment injectPromo(
            CheckoutReviewFragment instance) {
          // The value handed to setFactory is the shared Bus instance.
          FinalizeFactoryBinder.setFactory(instance , DaggerAppComponent.this.getBus());
          return instance;
        }
        
        @Override

        public void injectFragment(CheckoutReviewFragment checkoutReviewFragment) {
          injectPromo(checkoutReviewFragment);

        }
        
        private CartFragment injectCartList(CartFragment instance) {
          // Sets the bus first, then the ZennetraAPI; both are the app-wide cached objects.
          CartFragmentInjections.injectBus(instance , DaggerAppComponent.this.getBus());
          CartFragmentInjections.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void injectCartFragment(CartFragment cartFragment) {
          injectCartList(cartFragment);

        }
        
        private MyReviewsFragment injectDeliveryOption(
            MyReviewsFragment instance) {
          // The object passed to setCallbacks is the UserRepository returned by
          // getPaymentRepository, not a cached value.
          CallbacksInjector.setCallbacks(instance , getPaymentRepository());
          return instance;
        }
        
        @Override

        public void onProductsChanged(MyReviewsFragment myReviewsFragment) {
          injectDeliveryOption(myReviewsFragment);

        }
        
        @Override
        public void inject(GiftingGuideLoadingFragment fragment) {
          // Assigns the field directly instead of through an injector class, so the field must
          // stay public, because the fragment lives in another package. Each inject call gives the
          // fragment a new ProductRepository.
          fragment.productRepository = DaggerAppComponent.this.getProductRepository();
        }

        @Override
        public void inject(GiftingGuideGifteeShareFragment fragment) {
          // Same direct assignment as the loading fragment; the two fragments never share a
          // ProductRepository instance.
          fragment.productRepository = DaggerAppComponent.this.getProductRepository();
        }

        private OrderSummaryFragment injectOrderSummary(
            OrderSummaryFragment instance) {
          // The order summary gets the bus and the API, both shared with the rest of the app.
          DeliveryFragmentInjections.injectEventBus(instance , DaggerAppComponent.this.getBus());
          DeliveryFragmentInjections.injectApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(OrderSummaryFragment orderSummaryFragment) {
          injectOrderSummary(orderSummaryFragment);

        }
        
        private ProductReviewsFragment injectSummary(
            ProductReviewsFragment instance) {
          // Sets only the API on this reviews fragment; it gets no bus.
          ZennetraApiInjector.injectApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void injectList(ProductReviewsFragment productReviewsFragment) {
          injectSummary(productReviewsFragment);

        }
        
        private AddOnItemsFragment injectAddonItem(AddOnItemsFragment instance) {
          // The injector method receives the shared Bus as its value.
          AddonItemsMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
          return instance;
        }
        
        @Override

        public void injectFragment(AddOnItemsFragment addOnItemsFragment) {
          injectAddonItem(addOnItemsFragment);

        }
        
        private ProductDetailFragment injectReview(
            ProductDetailFragment instance) {
          // This fragment receives all three cached app-wide objects, in this order: API, bus,
          // then the service client.
          MainScreenInjector.injectApi(instance , DaggerAppComponent.this.getZennetraApi());
          MainScreenInjector.injectBus(instance , DaggerAppComponent.this.getBus());
          MainScreenInjector.injectSettings(instance , DaggerAppComponent.this.getZennetraService());
          return instance;
        }
        
        @Override

        public void injectContainer(ProductDetailFragment productDetailFragment) {
          injectReview(productDetailFragment);

        }
        
        /**
         * This is not cached: each call makes a new UserRepository, although all of them wrap the
         * one shared ZennetraApiService.
         */
        private UserRepository getPaymentRepository() {
          return DaggerAppComponent.this.getUserRepository();
        }
      }

      @Override
      public void inject(OnboardActivity onboardActivity) {
        // Delegates to the private helper, which returns the same instance; that return value is
        // ignored.
        injectOnboard(onboardActivity);
      }
      
      private OnboardActivity injectOnboard(OnboardActivity instance) {
        // These are the three base members every activity here receives: the bus, the service
        // client and the API. All three are app-wide singletons, so no activity holds its own
        // copy.
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void inject(AddressListActivity addressListActivity) {
        injectAddressList(addressListActivity);
      }
      
      private AddressListActivity injectAddressList(AddressListActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void injectScheduleDelivery(ScheduleDeliveryActivity scheduleDeliveryActivity) {
        injectScheduleDeliveryActivity(scheduleDeliveryActivity);
      }
      
      private ScheduleDeliveryActivity injectScheduleDeliveryActivity(ScheduleDeliveryActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void injectCartActivity(CartActivity cartActivity) {
        injectCart(cartActivity);
      }
      
      private CartActivity injectCart(CartActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        // Sets the bus a second time through the cart-specific injector; both calls pass the same
        // Bus object.
        CartActivityBusInjector.injectBus(instance , DaggerAppComponent.this.getBus());
        return instance;
      }
      
      @Override

      public void inject(NewPaymentMethodActivity newPaymentMethodActivity) {
        injectNewPaymentMethod(newPaymentMethodActivity);
      }
      
      private NewPaymentMethodActivity injectNewPaymentMethod(
          NewPaymentMethodActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void inject(AddressEditorActivity addressEditorActivity) {
        injectAddressEditor(addressEditorActivity);
      }
      
      private AddressEditorActivity injectAddressEditor(AddressEditorActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void injectActivity(BaseActivity baseActivity) {
        injectBaseActivity(baseActivity);
      }
      
      /**
       * The type checks run in order and the first match wins, so an activity gets at most one
       * branch; a BaseActivity subclass that is not listed gets only the three base members. Each
       * branch fills public fields directly with fresh repositories built on the shared API
       * service, preference manager and Apollo client. The gift-recipient branch takes its
       * view-model factory from the activity itself. The last branch builds its login manager
       * factory from a lambda that looks up the Application only when it is called.
       */
      private BaseActivity injectBaseActivity(BaseActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        // Activities that reach the graph only through BaseActivity but @Inject repositories.
        if (instance instanceof DeleteAccountActivity) {
          ((DeleteAccountActivity) instance).userRepository = DaggerAppComponent.this.getUserRepository();
        } else if (instance instanceof DeliveryAddressActivityV2) {
          ((DeliveryAddressActivityV2) instance).userRepository = DaggerAppComponent.this.getUserRepository();
          ((DeliveryAddressActivityV2) instance).availabilityRepository = DaggerAppComponent.this.getAvailabilityRepository();
        } else if (instance instanceof SplashActivity) {
          ((SplashActivity) instance).availabilityRepository = DaggerAppComponent.this.getAvailabilityRepository();
        } else if (instance instanceof ConfirmGiftAddressActivity) {
          ((ConfirmGiftAddressActivity) instance).availabilityRepository = DaggerAppComponent.this.getAvailabilityRepository();
        } else if (instance instanceof GiftNoteActivity) {
          ((GiftNoteActivity) instance).userRepository = DaggerAppComponent.this.getUserRepository();
        } else if (instance instanceof GiftRecipientDetailsActivity) {
          ((GiftRecipientDetailsActivity) instance).addressRepository = new AddressRepository(DaggerAppComponent.this.getApiService());
          ((GiftRecipientDetailsActivity) instance).viewModelFactory = instance.getDefaultViewModelProviderFactory();
        } else if (instance instanceof UberOneActivity) {
          ((UberOneActivity) instance).userRepository = DaggerAppComponent.this.getUserRepository();
          ((UberOneActivity) instance).loginManagerFactory = UberLoginManagerFactory_Impl.create(UberLoginManager_Factory.create(
              () -> ApplicationContextModule_ProvideApplicationFactory.provideApplication(DaggerAppComponent.this.applicationModule))).get();
        }
        return instance;
      }
      
      @Override

      public void injectMainActivity(MainActivity mainActivity) {
        injectMain(mainActivity);
      }
      
      private MainActivity injectMain(MainActivity instance) {
        // The main activity receives only the three base members from this component.
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void injectMatchedAddressActivity(MatchedAddressActivity matchedAddressActivity) {
        injectMatchedAddress(matchedAddressActivity);
      }
      
      private MatchedAddressActivity injectMatchedAddress(MatchedAddressActivity instance) {
        // Same three base members as the other activities; nothing specific to address matching is
        // supplied here.
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void inject(TrackingListActivity trackingListActivity) {
        injectTrackingList(trackingListActivity);
      }
      
      private TrackingListActivity injectTrackingList(TrackingListActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void injectSignupActivity(SignupActivity signupActivity) {
        injectSignup(signupActivity);
      }
      
      private SignupActivity injectSignup(SignupActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void inject(BootActivity bootActivity) {
        injectBoot(bootActivity);
      }
      
      private BootActivity injectBoot(BootActivity instance) {
        // The boot activity gets only the base members, and its BootFragment receives nothing from
        // the fragment component.
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
    }

    private final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
      private SavedStateHandle owner;

      @Override
      public ViewModelComponentBuilder savedStateHandle(SavedStateHandle owner) {
        // Rejects a null handle immediately.
        this.owner = Preconditions.checkNotNull(owner);
        return this;
      }

      @Override
      public ViewModelEntryPoint build() {
        // Throws if savedStateHandle(...) was not called, even though the component then drops the
        // handle.
        Preconditions.checkBuilderRequirement(owner, SavedStateHandle.class);
        return new ViewModelComponent(owner);
      }
    }

    private final class ViewModelComponent extends ViewModelEntryPoint {
      private ViewModelComponent(SavedStateHandle owner) {}

      @Override
      public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        // Empty map: no ViewModel is keyed here, so any lookup by name in this map finds nothing.
        return Collections.emptyMap();
      }
    }
  }

  public static final class AppComponentBuilder {
    /**
     * Required before build(). There is no setter for the other two modules, so they are always
     * created in build().
     */
    private ApplicationContextModule applicationModule;

    private ZennetraApiModule zennetraApiModule;

    private ZennetraServiceModule zennetraServiceModule;

    /**
     * Private, so instances come only from DaggerAppComponent.builder().
     */
    private AppComponentBuilder() {}

    public AppComponentBuilder applicationContextModule(ApplicationContextModule applicationModule) {
      // A null module is rejected here; skipping the call altogether is caught in build().
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public AppEntryPoint build() {
      // Throws IllegalStateException when applicationContextModule(...) was never called.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationContextModule.class);
      // Default modules are made only while the fields are null. Calling build() twice on one
      // builder therefore reuses the modules made by the first call, because they were stored back
      // into these fields.
      if (zennetraApiModule == null) {
        zennetraApiModule = new ZennetraApiModule();
      }
      if (zennetraServiceModule == null) {
        zennetraServiceModule = new ZennetraServiceModule();
      }
      // A new component on each call; components from separate build() calls share no cached
      // objects, since every cache lives in instance fields.
      return new DaggerAppComponent(applicationModule, zennetraApiModule, zennetraServiceModule);
    }
  }
}
