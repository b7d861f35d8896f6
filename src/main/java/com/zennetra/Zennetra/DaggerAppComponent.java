package com.zennetra.Zennetra;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.b0;
import androidx.lifecycle.z;

import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.BaseActivityMembersInjector;
import com.zennetra.Zennetra.activities.addonitems.AddOnItemsFragment;
import com.zennetra.Zennetra.activities.addonitems.AddonItemsMembersInjector;
import com.zennetra.Zennetra.activities.boot.BootActivity;
import com.zennetra.Zennetra.activities.boot.BootFragment;
import com.zennetra.Zennetra.activities.boot.OnboardActivity;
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
import com.zennetra.Zennetra.activities.main.browse.BaseFragment;
import com.zennetra.Zennetra.activities.main.browse.BrandPageFragment;
import com.zennetra.Zennetra.activities.main.browse.BrowseFragment;
import com.zennetra.Zennetra.activities.main.browse.CallbacksInjector;
import com.zennetra.Zennetra.activities.main.browse.CategoryFragment;
import com.zennetra.Zennetra.activities.main.browse.FacetFragment;
import com.zennetra.Zennetra.activities.main.browse.FragmentInjector2;
import com.zennetra.Zennetra.activities.main.browse.FragmentMembersInjector;
import com.zennetra.Zennetra.activities.main.browse.MyReviewsFragment;
import com.zennetra.Zennetra.activities.main.browse.RootHomeFragment;
import com.zennetra.Zennetra.activities.main.browse.UnreviewedItemsFragment;
import com.zennetra.Zennetra.activities.main.browse.UserReviewsFragment;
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
import com.zennetra.Zennetra.data.UserRepository;
import com.zennetra.Zennetra.data.remote.ZennetraApiService;
import com.zennetra.Zennetra.injection.BusModule_ProvideBusFactory;
import com.zennetra.Zennetra.injection.ZennetraApiModule;
import com.zennetra.Zennetra.injection.ZennetraApiModule_ProvideZennetraApiFactory;
import com.zennetra.Zennetra.injection.ZennetraServiceModule;
import com.zennetra.Zennetra.injection.ZennetraServiceModule_ProvideZennetraServiceFactory;
import com.zennetra.Zennetra.injection.NetworkModule_ProvideZennetraRetrofitClientFactory;
import com.zennetra.Zennetra.injection.NetworkModule_ProvideOkHttpFactory;
import com.zennetra.Zennetra.injection.ServicesModule_ProvideApiServiceFactory;
import com.zennetra.Zennetra.push.ZennetraMessagingService;
import com.zennetra.Zennetra.push.ServiceBinder;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * A built component keeps exactly one instance of each app-wide binding. A second component from
 * builder() would create its own separate set, and the two would share nothing.
 */
public final class DaggerAppComponent extends AppEntryPoint {
  private final ZennetraServiceModule zennetraServiceModule;

  private final ZennetraApiModule zennetraApiModule;

  private final n0.a.b.d.d.a applicationModule;

  /**
   * Each binding field starts as its own n0.b.c instance, and while it still holds that object the
   * value has not been made. The fields are volatile so that a thread which skips the lock still
   * sees the object another thread stored.
   */
  private volatile Object zennetraService = new n0.b.c();

  private volatile Object zennetraApi = new n0.b.c();

  private volatile Object bus = new n0.b.c();

  private volatile Object okHttp = new n0.b.c();

  private volatile Object retrofitClient = new n0.b.c();

  private volatile Object apiService = new n0.b.c();

  private DaggerAppComponent(n0.a.b.d.d.a applicationModuleParam,
      ZennetraApiModule zennetraApiModuleParam, ZennetraServiceModule zennetraServiceModuleParam) {
    this.zennetraServiceModule = zennetraServiceModuleParam;
    this.zennetraApiModule = zennetraApiModuleParam;
    this.applicationModule = applicationModuleParam;

  }

  /**
   * Each call returns a new builder, and each build() returns a new component with its own
   * singletons.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  // Double-checked lazy creation of the singleton binding.
  private ZennetraAPI getZennetraApi() {
    Object local = zennetraApi;
    if (local instanceof n0.b.c) {
      // The lock is the placeholder object the field started with, not the component. Each binding
      // is therefore guarded on its own, and building one does not block callers of another.
      synchronized(local) {
        // Read the field again under the lock, because another thread may have filled it while
        // this one waited. Without this the provider could run twice, and two callers would hold
        // different instances.
        local = zennetraApi;
        if (local instanceof n0.b.c) {
          // If the provider throws, the store below is skipped and the field keeps its
          // placeholder, so the next call tries again.
          local = ZennetraApiModule_ProvideZennetraApiFactory.provideZennetraApi(zennetraApiModule);
          // Once this store lands, the instanceof test above fails for every later caller, and
          // they return the cached object without locking.
          zennetraApi = n0.b.a.b(zennetraApi, local);
        }
      }
    }
    return (ZennetraAPI) local;
  }

  /**
   * This is the only lazily created binding exposed publicly; the others stay private to this
   * component.
   */
  @Override
  public l0.o.a.b getBus() {
    Object local = bus;
    if (local instanceof n0.b.c) {
      synchronized(local) {
        local = bus;
        if (local instanceof n0.b.c) {
          local = BusModule_ProvideBusFactory.provideBus();
          bus = n0.b.a.b(bus, local);
        }
      }
    }
    return (l0.o.a.b) local;
  }

  /**
   * This lazily creates the API service on top of the shared Retrofit client.
   */
  private ZennetraApiService getApiService() {
    Object local = apiService;
    if (local instanceof n0.b.c) {
      // Locks nest here: getRetrofitClient may lock retrofitClient and then okHttp while
      // apiService's lock is still held. The locks are always taken in the order apiService,
      // retrofitClient, okHttp. A provider that called back up this chain would reverse that order
      // and could deadlock two threads.
      synchronized(local) {
        local = apiService;
        if (local instanceof n0.b.c) {
          // The first call here also forces the Retrofit client, which in turn forces the OkHttp
          // client, so the whole network chain is built at once.
          local = ServicesModule_ProvideApiServiceFactory.provideApiService(getRetrofitClient());
          apiService = n0.b.a.b(apiService, local);
        }
      }
    }
    return (ZennetraApiService) local;
  }

  private ZennetraApiClient getZennetraService() {
    Object local = zennetraService;
    if (local instanceof n0.b.c) {
      synchronized(local) {
        local = zennetraService;
        if (local instanceof n0.b.c) {
          local = ZennetraServiceModule_ProvideZennetraServiceFactory.provideZennetraService(zennetraServiceModule);
          zennetraService = n0.b.a.b(zennetraService, local);
        }
      }
    }
    return (ZennetraApiClient) local;
  }

  private Retrofit getRetrofitClient() {
    Object local = retrofitClient;
    if (local instanceof n0.b.c) {
      synchronized(local) {
        local = retrofitClient;
        if (local instanceof n0.b.c) {
          // This runs while retrofitClient's lock is held and takes okHttp's lock in turn, keeping
          // the same fixed lock order.
          local = NetworkModule_ProvideZennetraRetrofitClientFactory.provideZennetraRetrofitClient(getOkHttpClient());
          retrofitClient = n0.b.a.b(retrofitClient, local);
        }
      }
    }
    return (Retrofit) local;
  }

  private OkHttpClient getOkHttpClient() {
    Object local = okHttp;
    if (local instanceof n0.b.c) {
      synchronized(local) {
        local = okHttp;
        if (local instanceof n0.b.c) {
          local = NetworkModule_ProvideOkHttpFactory.provideOkHttp();
          okHttp = n0.b.a.b(okHttp, local);
        }
      }
    }
    return (OkHttpClient) local;
  }

  private App injectApp(App instance) {
    // If the App is the first thing injected, these calls create the service, API and bus objects,
    // and later injections reuse them.
    AppFieldInjector.injectServices(instance, getZennetraService());
    AppFieldInjector.injectApi(instance, getZennetraApi());
    AppFieldInjector.injectBus(instance, getBus());
    return instance;
  }

  @Override
  public void inject(App app) {
    injectApp(app);
  }

  @Override
  public n0.a.b.d.b.b activityRetainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder();
  }

  @Override
  public n0.a.b.d.b.d serviceComponentBuilder() {
    return new MessagingServiceBuilder();
  }

  private final class MessagingServiceBuilder implements n0.a.b.d.b.d {
    private Service service;

    @Override
    public MessagingServiceBuilder b(Service service) {
      this.service = n0.b.d.b(service);
      return this;
    }

    @Override
    public PushEntryPoint a() {
      n0.b.d.a(service, Service.class);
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
   * Every a() call returns a new retained component, and nothing here caches it.
   */
  private final class ActivityRetainedComponentBuilder implements n0.a.b.d.b.b {
    @Override
    public ApplicationEntryPoint a() {
      return new ActivityRetainedComponent();
    }
  }

  private final class ActivityRetainedComponent extends ApplicationEntryPoint {
    /**
     * Each ActivityRetainedComponent lazily makes its own component manager, so two retained
     * components never share one. All of them still share the parent's bus, API and service
     * objects.
     */
    private volatile Object componentManager = new n0.b.c();

    @Override
    public n0.a.b.d.b.a activityComponentBuilder() {
      return new ActivityComponentBuilder();
    }

    @Override
    public n0.a.b.a getActivityRetainedComponent() {
      return (n0.a.b.a) getComponentManager();
    }

    /**
     * This uses the same double-checked creation as the top-level getters, but it is scoped to
     * this retained component.
     */
    private Object getComponentManager() {
      Object local = componentManager;
      if (local instanceof n0.b.c) {
        synchronized(local) {
          local = componentManager;
          if (local instanceof n0.b.c) {
            local = dagger.hilt.android.internal.managers.c.a();
            componentManager = n0.b.a.b(componentManager, local);
          }
        }
      }
      return local;
    }

    private final class ActivityComponentBuilder implements n0.a.b.d.b.a {
      private Activity activity;

      @Override
      public ActivityComponentBuilder b(Activity activity) {
        this.activity = n0.b.d.b(activity);
        return this;
      }

      @Override
      public ActivityEntryPoint a() {
        n0.b.d.a(activity, Activity.class);
        return new ActivityComponent(activity);
      }
    }

    private final class ActivityComponent extends ActivityEntryPoint {
      /**
       * The Activity argument is not kept. Every activity injected here receives the same app-wide
       * objects, whichever activity it is.
       */
      private ActivityComponent(Activity activity) {}

      @Override
      public n0.a.b.d.c.a.c getViewComponentBuilder() {
        // Each call builds a new view component builder from the application module, an empty set
        // and a fresh ViewModelComponentBuilder.
        return n0.a.b.d.c.b
                .a(n0.a.b.d.d.b.a(DaggerAppComponent.this.applicationModule), 
                Collections.emptySet(), new ViewModelComponentBuilder());
      }

      @Override
      public n0.a.b.d.b.c fragmentComponentBuilder() {
        return new FragmentComponentBuilder();
      }

      private final class FragmentComponentBuilder implements n0.a.b.d.b.c {
        private Fragment fragment;

        @Override
        public FragmentComponentBuilder b(Fragment fragment) {
          this.fragment = n0.b.d.b(fragment);
          return this;
        }

        @Override
        public FragmentEntryPoint a() {
          n0.b.d.a(fragment, Fragment.class);
          return new FragmentComponent(fragment);
        }
      }

      private final class FragmentComponent extends FragmentEntryPoint {
        private FragmentComponent(Fragment fragment) {}

        @Override
        public n0.a.b.d.c.a.c getViewComponentBuilder() {
          // Fragments delegate to the enclosing activity, so they get a view component builder
          // made from the same arguments.
          return ActivityComponent.this.getViewComponentBuilder();

        }

        @Override
        public void injectBase(BootFragment baseFragmentParam) {
          // No members to inject.
        }

        private AvailableStoresFragment injectSelectionDialog(
            AvailableStoresFragment instance) {
          EventBusInjector.injectBus(instance , DaggerAppComponent.this.getBus());
          return instance;
        }
        
        @Override

        public void inject(AvailableStoresFragment availableStoresFragment) {
          injectSelectionDialog(availableStoresFragment);

        }
        
        private ProductAttributeFragment injectCheckoutStep(
            ProductAttributeFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(ProductAttributeFragment productAttributeFragment) {
          injectCheckoutStep(productAttributeFragment);

        }
        
        private CheckoutReviewFragment injectPromo(
            CheckoutReviewFragment instance) {
          FinalizeFactoryBinder.setFactory(instance , DaggerAppComponent.this.getBus());
          return instance;
        }
        
        @Override

        public void inject(CheckoutReviewFragment checkoutReviewFragment) {
          injectPromo(checkoutReviewFragment);

        }
        
        private RootHomeFragment injectAddressForm(
            RootHomeFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(RootHomeFragment rootHomeFragment) {
          injectAddressForm(rootHomeFragment);

        }
        
        private CartFragment injectCartList(CartFragment instance) {
          CartFragmentInjections.injectBus(instance , DaggerAppComponent.this.getBus());
          CartFragmentInjections.injectApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(CartFragment cartFragment) {
          injectCartList(cartFragment);

        }
        
        private MyReviewsFragment injectDeliveryOption(
            MyReviewsFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          // The callbacks get a UserRepository made just for this fragment instance.
          CallbacksInjector.setCallbacks(instance , getPaymentRepository());
          return instance;
        }
        
        @Override

        public void inject(MyReviewsFragment myReviewsFragment) {
          injectDeliveryOption(myReviewsFragment);

        }
        
        private UnreviewedItemsFragment injectTipOption(
            UnreviewedItemsFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(UnreviewedItemsFragment unreviewedItemsFragment) {
          injectTipOption(unreviewedItemsFragment);

        }
        
        private UserReviewsFragment injectScheduleOption(
            UserReviewsFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(UserReviewsFragment userReviewsFragment) {
          injectScheduleOption(userReviewsFragment);

        }
        
        private BrowseFragment injectCartItem(BrowseFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(BrowseFragment browseFragment) {
          injectCartItem(browseFragment);

        }
        
        private BrandPageFragment injectCouponItem(
            BrandPageFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(BrandPageFragment brandPageFragment) {
          injectCouponItem(brandPageFragment);

        }
        
        private OrderSummaryFragment injectOrderSummary(
            OrderSummaryFragment instance) {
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
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          // getZennetraApi returns the cached object, so this injector receives the same ZennetraAPI
          // instance already passed to setApi above.
          ZennetraApiInjector.injectApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(ProductReviewsFragment productReviewsFragment) {
          injectSummary(productReviewsFragment);

        }
        
        private CategoryFragment injectPaymentOption(
            CategoryFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(CategoryFragment categoryFragment) {
          injectPaymentOption(categoryFragment);

        }
        
        private FacetFragment injectCheckoutOption(
            FacetFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          FragmentInjector2.setConfig(instance , DaggerAppComponent.this.getZennetraService());
          return instance;
        }
        
        @Override

        public void inject(FacetFragment facetFragment) {
          injectCheckoutOption(facetFragment);

        }
        
        private AddOnItemsFragment injectAddonItem(AddOnItemsFragment instance) {
          AddonItemsMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
          return instance;
        }
        
        @Override

        public void inject(AddOnItemsFragment addOnItemsFragment) {
          injectAddonItem(addOnItemsFragment);

        }
        
        private BaseFragment injectNote(BaseFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          return instance;
        }
        
        @Override

        public void inject(BaseFragment baseFragment) {
          injectNote(baseFragment);

        }
        
        private ProductDetailFragment injectReview(
            ProductDetailFragment instance) {
          FragmentMembersInjector.setWatcher(instance , DaggerAppComponent.this.getBus());
          FragmentMembersInjector.setApi(instance , DaggerAppComponent.this.getZennetraApi());
          // These receive the same cached API, bus and service instances as the base injector
          // calls above.
          MainScreenInjector.injectApi(instance , DaggerAppComponent.this.getZennetraApi());
          MainScreenInjector.injectBus(instance , DaggerAppComponent.this.getBus());
          MainScreenInjector.injectSettings(instance , DaggerAppComponent.this.getZennetraService());
          return instance;
        }
        
        @Override

        public void inject(ProductDetailFragment productDetailFragment) {
          injectReview(productDetailFragment);

        }
        
        /**
         * This is not cached: each call makes a new UserRepository, although all of them wrap the
         * one shared ZennetraApiService.
         */
        private UserRepository getPaymentRepository() {
          return new UserRepository(DaggerAppComponent.this.getApiService());
        }
      }

      @Override
      public void inject(OnboardActivity onboardActivity) {
        injectOnboard(onboardActivity);
      }
      
      private OnboardActivity injectOnboard(OnboardActivity instance) {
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

      public void inject(ScheduleDeliveryActivity scheduleDeliveryActivity) {
        injectScheduleDelivery(scheduleDeliveryActivity);
      }
      
      private ScheduleDeliveryActivity injectScheduleDelivery(ScheduleDeliveryActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void inject(CartActivity cartActivity) {
        injectCart(cartActivity);
      }
      
      private CartActivity injectCart(CartActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        // The bus passed here is the same instance already given to injectNavigatorHolder above.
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

      public void inject(BaseActivity baseActivity) {
        injectBaseActivity(baseActivity);
      }
      
      private BaseActivity injectBaseActivity(BaseActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void inject(MainActivity mainActivity) {
        injectMain(mainActivity);
      }
      
      private MainActivity injectMain(MainActivity instance) {
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
      
      @Override

      public void inject(MatchedAddressActivity matchedAddressActivity) {
        injectMatchedAddress(matchedAddressActivity);
      }
      
      private MatchedAddressActivity injectMatchedAddress(MatchedAddressActivity instance) {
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

      public void inject(SignupActivity signupActivity) {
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
        BaseActivityMembersInjector.injectNavigatorHolder(instance , DaggerAppComponent.this.getBus());
        BaseActivityMembersInjector.injectLocationPresenter(instance , DaggerAppComponent.this.getZennetraService());
        BaseActivityMembersInjector.injectZennetraApi(instance , DaggerAppComponent.this.getZennetraApi());
        return instance;
      }
    }

    private final class ViewModelComponentBuilder implements n0.a.b.d.b.e {
      private z owner;

      @Override
      public ViewModelComponentBuilder b(z owner) {
        this.owner = n0.b.d.b(owner);
        return this;
      }

      @Override
      public ViewModelEntryPoint a() {
        n0.b.d.a(owner, z.class);
        return new ViewModelComponent(owner);
      }
    }

    private final class ViewModelComponent extends ViewModelEntryPoint {
      private ViewModelComponent(z owner) {}

      @Override
      public Map<String, w0.a.a<b0>> getViewModelFactories() {
        // No view model factories are registered. The map is empty and immutable, so lookups
        // return null and any put throws.
        return Collections.emptyMap();
      }
    }
  }

  public static final class AppComponentBuilder {
    private n0.a.b.d.d.a applicationModule;

    private ZennetraApiModule zennetraApiModule;

    private ZennetraServiceModule zennetraServiceModule;

    private AppComponentBuilder() {}

    public AppComponentBuilder applicationContextModule(n0.a.b.d.d.a applicationModule) {
      this.applicationModule = n0.b.d.b(applicationModule);
      return this;
    }

    /**
     * applicationModule is the only module the caller must supply. This builder has no setter for
     * the other two, so build always creates them fresh.
     */
    public AppEntryPoint build() {
      n0.b.d.a(applicationModule, n0.a.b.d.d.a.class);
      if (zennetraApiModule == null) {
        zennetraApiModule = new ZennetraApiModule();
      }
      if (zennetraServiceModule == null) {
        zennetraServiceModule = new ZennetraServiceModule();
      }
      return new DaggerAppComponent(applicationModule, zennetraApiModule, zennetraServiceModule);
    }
  }
}
