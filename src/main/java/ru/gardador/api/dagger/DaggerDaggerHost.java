/*
 * Builds the app's dependency graph from an AppModule and a ProviderModule and fills the fields of
 * an InjectActivity. The Builder collects the two modules, and build() hands them to
 * DaggerHostImpl, whose initialize() wires a chain of providers: Context, then the database, then
 * three DAOs. The Context, Application and DAO providers each cache their first result. The
 * utility objects and repositories are not cached: they are created anew on each injection. The
 * field values are assigned through the static setters of InjectActivity_MembersInjector.
 */
package ru.gardador.api.dagger;

import android.app.Application;
import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.gardador.api.room.AppDatabase;
import ru.gardador.api.room.dao.AddressesDao;
import ru.gardador.api.room.dao.OrdersDao;
import ru.gardador.api.room.dao.PopularAddressesDao;
import ru.gardador.api.room.repos.AddressesRepo;
import ru.gardador.api.room.repos.OrdersRepo;
import ru.gardador.api.room.repos.PopularAddressesRepo;
import ru.gardador.api.utils.modules.ApiUtils;
import ru.gardador.api.utils.modules.CacheUtils;
import ru.gardador.api.utils.modules.DeviceUtils;
import ru.gardador.api.utils.modules.PermissionUtils;
import ru.gardador.api.utils.modules.ProviderModule;
import ru.gardador.api.utils.modules.ProviderModule_ProvideAddressRepoFactory;
import ru.gardador.api.utils.modules.ProviderModule_ProvideDatabaseFactory;
import ru.gardador.api.utils.modules.ProviderModule_ProvideOrdersDaoFactory;
import ru.gardador.api.utils.modules.ProviderModule_ProvideOrdersRepoFactory;
import ru.gardador.api.utils.modules.ProviderModule_ProvidePopularAddressesDaoFactory;
import ru.gardador.api.utils.modules.ProviderModule_ProvidePopularAddressesRepoFactory;
import ru.gardador.api.utils.modules.ProviderModule_ProviderAddressDaoFactory;
import ru.gardador.api.utils.modules.RoomUtils;
import ru.gardador.api.utils.modules.SettingUtils;
import ru.gardador.api.utils.modules.StorageUtils;
import ru.gardador.api.utils.modules.WorkUtils;

/**
 * Only an entry point to the Builder; the private constructor blocks instances.
 */
public final class DaggerDaggerHost {
  private DaggerDaggerHost() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds the provider graph, which is built once per component in initialize() and then reused by
   * every inject call.
   */
  private static final class DaggerHostImpl implements DaggerHost {
    private final DaggerHostImpl daggerHostImpl = this;

    /**
     * Wrapped in DoubleCheck, so every get() returns the same Context, shared by all utility
     * objects.
     */
    private Provider<Context> provideContextProvider;

    private Provider<Application> provideApplicationProvider;

    /**
     * Not wrapped in DoubleCheck, so caching here comes only from the DAO providers: each of the
     * three asks it for a database on its own first get().
     */
    private Provider<AppDatabase> provideDatabaseProvider;

    private Provider<PopularAddressesDao> providePopularAddressesDaoProvider;

    private Provider<AddressesDao> providerAddressDaoProvider;

    private Provider<OrdersDao> provideOrdersDaoProvider;

    /**
     * Kept because the repository factory methods need the module instance on every repository
     * request.
     */
    private final ProviderModule providerModule;

    private DaggerHostImpl(AppModule appModuleParam, ProviderModule providerModuleParam) {
      this.providerModule = providerModuleParam;
      // initialize() must run after the fields above are set and before any accessor, or the
      // providers would still be null.
      initialize(appModuleParam, providerModuleParam);
    }

    /**
     * Each call builds a new instance over the shared Context, so two injections get distinct
     * SettingUtils objects; the six methods below follow the same pattern.
     */
    private SettingUtils settingUtils() {
      return new SettingUtils(provideContextProvider.get());
    }

    private ApiUtils apiUtils() {
      return new ApiUtils(provideContextProvider.get());
    }

    private PermissionUtils permissionUtils() {
      return new PermissionUtils(provideContextProvider.get());
    }

    private WorkUtils workUtils() {
      return new WorkUtils(provideContextProvider.get());
    }

    private StorageUtils storageUtils() {
      return new StorageUtils(provideContextProvider.get());
    }

    private CacheUtils cacheUtils() {
      return new CacheUtils(provideContextProvider.get());
    }

    private DeviceUtils deviceUtils() {
      return new DeviceUtils(provideContextProvider.get());
    }

    /**
     * A new repository on each call, but wrapped around the cached DAO, so all repositories of one
     * kind share one DAO.
     */
    private PopularAddressesRepo popularAddressesRepo() {
      return ProviderModule_ProvidePopularAddressesRepoFactory.providePopularAddressesRepo(providerModule, providePopularAddressesDaoProvider.get());
    }

    private AddressesRepo addressesRepo() {
      return ProviderModule_ProvideAddressRepoFactory.provideAddressRepo(providerModule, providerAddressDaoProvider.get());
    }

    private OrdersRepo ordersRepo() {
      return ProviderModule_ProvideOrdersRepoFactory.provideOrdersRepo(providerModule, provideOrdersDaoProvider.get());
    }

    private RoomUtils roomUtils() {
      // Java evaluates the arguments left to right, so the popular-addresses, addresses and orders
      // repositories are made in that order, each one new.
      return new RoomUtils(popularAddressesRepo(), addressesRepo(), ordersRepo());
    }

    private void initialize(final AppModule appModuleParam,
        final ProviderModule providerModuleParam) {
      // The order matters: each factory captures the provider fields already assigned. The
      // database factory needs the Context provider, and the DAO factories need the database
      // provider, so moving a line up would capture null.
      this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
      this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModuleParam));
      this.provideDatabaseProvider = ProviderModule_ProvideDatabaseFactory.create(providerModuleParam, provideContextProvider);
      // Memoised, so the database provider is asked once for this DAO, on its first get().
      this.providePopularAddressesDaoProvider = DoubleCheck.provider(ProviderModule_ProvidePopularAddressesDaoFactory.create(providerModuleParam, provideDatabaseProvider));
      this.providerAddressDaoProvider = DoubleCheck.provider(ProviderModule_ProviderAddressDaoFactory.create(providerModuleParam, provideDatabaseProvider));
      this.provideOrdersDaoProvider = DoubleCheck.provider(ProviderModule_ProvideOrdersDaoFactory.create(providerModuleParam, provideDatabaseProvider));
    }

    @Override
    public Context context() {
      return provideContextProvider.get();
    }

    @Override
    public Application applicationContext() {
      return provideApplicationProvider.get();
    }

    @Override
    public void inject(InjectActivity activity) {
      // The returned instance is discarded; the activity is filled in place.
      injectInjectActivity(activity);
    }

    /**
     * Sets the fields directly, one after another, with values from this component rather than
     * through a MembersInjector's own providers.
     */
    private InjectActivity injectInjectActivity(InjectActivity instance) {
      InjectActivity_MembersInjector.injectSettingUtils(instance, settingUtils());
      InjectActivity_MembersInjector.injectApiUtils(instance, apiUtils());
      InjectActivity_MembersInjector.injectPermissionUtils(instance, permissionUtils());
      InjectActivity_MembersInjector.injectWorkUtils(instance, workUtils());
      InjectActivity_MembersInjector.injectStorageUtils(instance, storageUtils());
      InjectActivity_MembersInjector.injectCacheUtils(instance, cacheUtils());
      InjectActivity_MembersInjector.injectDeviceUtils(instance, deviceUtils());
      InjectActivity_MembersInjector.injectRoomUtils(instance, roomUtils());
      // Injects a fresh ProviderModule, not the one passed to the Builder.
      InjectActivity_MembersInjector.injectProviderModule(instance, new ProviderModule());
      return instance;
    }
  }

  /**
   * Collects the modules; build() can be called once the AppModule is set.
   */
  public static final class Builder {
    private AppModule appModule;

    private ProviderModule providerModule;

    private Builder() {
    }

    /**
     * Rejects null and returns the builder, but keeps nothing, so the argument has no effect on
     * the graph; the other deprecated setters work the same way.
     */
    @Deprecated
    public Builder settingUtils(SettingUtils settingUtils) {
      Preconditions.checkNotNull(settingUtils);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      // Throws at once on null, rather than later in build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    @Deprecated
    public Builder apiUtils(ApiUtils apiUtils) {
      Preconditions.checkNotNull(apiUtils);
      return this;
    }

    @Deprecated
    public Builder storageUtils(StorageUtils storageUtils) {
      Preconditions.checkNotNull(storageUtils);
      return this;
    }

    @Deprecated
    public Builder deviceUtils(DeviceUtils deviceUtils) {
      Preconditions.checkNotNull(deviceUtils);
      return this;
    }

    @Deprecated
    public Builder workUtils(WorkUtils workUtils) {
      Preconditions.checkNotNull(workUtils);
      return this;
    }

    public Builder providerModule(ProviderModule providerModule) {
      this.providerModule = Preconditions.checkNotNull(providerModule);
      return this;
    }

    @Deprecated
    public Builder roomUtils(RoomUtils roomUtils) {
      Preconditions.checkNotNull(roomUtils);
      return this;
    }

    public DaggerHost build() {
      // Throws IllegalStateException if appModule() was never called.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (providerModule == null) {
        // A ProviderModule is optional; without one, a default is built with its no-argument
        // constructor.
        this.providerModule = new ProviderModule();
      }
      return new DaggerHostImpl(appModule, providerModule);
    }
  }
}
