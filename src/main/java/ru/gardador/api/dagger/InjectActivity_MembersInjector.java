/*
 * Fills the nine dependency fields of an InjectActivity. An instance built through create() keeps
 * one Provider per field and, on injectMembers, pulls each value and assigns it. The static
 * setters carry the actual assignments and can also be called alone with values already in hand,
 * as DaggerHostImpl does. Because the setters write the fields directly from this package, those
 * fields on InjectActivity must not be private.
 */
package ru.gardador.api.dagger;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gardador.api.utils.modules.ApiUtils;
import ru.gardador.api.utils.modules.CacheUtils;
import ru.gardador.api.utils.modules.DeviceUtils;
import ru.gardador.api.utils.modules.PermissionUtils;
import ru.gardador.api.utils.modules.ProviderModule;
import ru.gardador.api.utils.modules.RoomUtils;
import ru.gardador.api.utils.modules.SettingUtils;
import ru.gardador.api.utils.modules.StorageUtils;
import ru.gardador.api.utils.modules.WorkUtils;

/**
 * Stateless apart from the final provider references, so one instance can inject any number of
 * activities.
 */
public final class InjectActivity_MembersInjector implements MembersInjector<InjectActivity> {
  private final Provider<SettingUtils> settingUtilsProvider;

  private final Provider<ApiUtils> apiUtilsProvider;

  private final Provider<PermissionUtils> permissionUtilsProvider;

  private final Provider<WorkUtils> workUtilsProvider;

  private final Provider<StorageUtils> storageUtilsProvider;

  private final Provider<CacheUtils> cacheUtilsProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  private final Provider<RoomUtils> roomUtilsProvider;

  private final Provider<ProviderModule> providerModuleProvider;

  /**
   * Stores the providers without calling them; no value is fetched until injectMembers runs.
   */
  public InjectActivity_MembersInjector(Provider<SettingUtils> settingUtilsProvider,
      Provider<ApiUtils> apiUtilsProvider, Provider<PermissionUtils> permissionUtilsProvider,
      Provider<WorkUtils> workUtilsProvider, Provider<StorageUtils> storageUtilsProvider,
      Provider<CacheUtils> cacheUtilsProvider, Provider<DeviceUtils> deviceUtilsProvider,
      Provider<RoomUtils> roomUtilsProvider, Provider<ProviderModule> providerModuleProvider) {
    this.settingUtilsProvider = settingUtilsProvider;
    this.apiUtilsProvider = apiUtilsProvider;
    this.permissionUtilsProvider = permissionUtilsProvider;
    this.workUtilsProvider = workUtilsProvider;
    this.storageUtilsProvider = storageUtilsProvider;
    this.cacheUtilsProvider = cacheUtilsProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
    this.roomUtilsProvider = roomUtilsProvider;
    this.providerModuleProvider = providerModuleProvider;
  }

  /**
   * Same as the constructor, but typed as the MembersInjector interface, so callers need only
   * depend on that type.
   */
  public static MembersInjector<InjectActivity> create(
      Provider<SettingUtils> settingUtilsProvider, Provider<ApiUtils> apiUtilsProvider,
      Provider<PermissionUtils> permissionUtilsProvider, Provider<WorkUtils> workUtilsProvider,
      Provider<StorageUtils> storageUtilsProvider, Provider<CacheUtils> cacheUtilsProvider,
      Provider<DeviceUtils> deviceUtilsProvider, Provider<RoomUtils> roomUtilsProvider,
      Provider<ProviderModule> providerModuleProvider) {
    return new InjectActivity_MembersInjector(settingUtilsProvider, apiUtilsProvider, permissionUtilsProvider, workUtilsProvider, storageUtilsProvider, cacheUtilsProvider, deviceUtilsProvider, roomUtilsProvider, providerModuleProvider);
  }

  @Override
  public void injectMembers(InjectActivity instance) {
    injectSettingUtils(instance, settingUtilsProvider.get());
    injectApiUtils(instance, apiUtilsProvider.get());
    injectPermissionUtils(instance, permissionUtilsProvider.get());
    injectWorkUtils(instance, workUtilsProvider.get());
    injectStorageUtils(instance, storageUtilsProvider.get());
    injectCacheUtils(instance, cacheUtilsProvider.get());
    injectDeviceUtils(instance, deviceUtilsProvider.get());
    injectRoomUtils(instance, roomUtilsProvider.get());
    injectProviderModule(instance, providerModuleProvider.get());
  }

  /**
   * Plain assignment with no null check, so passing null clears the field; the other setters below
   * behave the same way.
   */
  public static void injectSettingUtils(InjectActivity instance, SettingUtils settingUtils) {
    instance.settingUtils = settingUtils;
  }

  public static void injectApiUtils(InjectActivity instance, ApiUtils apiUtils) {
    instance.apiUtils = apiUtils;
  }

  public static void injectPermissionUtils(InjectActivity instance,
      PermissionUtils permissionUtils) {
    instance.permissionUtils = permissionUtils;
  }

  public static void injectWorkUtils(InjectActivity instance, WorkUtils workUtils) {
    instance.workUtils = workUtils;
  }

  public static void injectStorageUtils(InjectActivity instance, StorageUtils storageUtils) {
    instance.storageUtils = storageUtils;
  }

  public static void injectCacheUtils(InjectActivity instance, CacheUtils cacheUtils) {
    instance.cacheUtils = cacheUtils;
  }

  public static void injectDeviceUtils(InjectActivity instance, DeviceUtils deviceUtils) {
    instance.deviceUtils = deviceUtils;
  }

  public static void injectRoomUtils(InjectActivity instance, RoomUtils roomUtils) {
    instance.roomUtils = roomUtils;
  }

  public static void injectProviderModule(InjectActivity instance,
      ProviderModule providerModule) {
    // Replaces whatever ProviderModule the activity held before; the component passes a new
    // ProviderModule here, not the one it was built with.
    instance.providerModule = providerModule;
  }
}
