/*
 * Declares the Dagger component tree for the app: a singleton root component, with subcomponents
 * for the activity-retained, service, view model, activity, fragment, view and view-with-fragment
 * levels. Each small builder module names one subcomponent and binds its Builder to the matching
 * Hilt builder interface, which lets a parent component hand out builders for its children. The
 * chain runs from singleton to activity-retained and service, from activity-retained to activity
 * and view model, from activity to fragment and view, and from fragment to view-with-fragment. The
 * modules listed at each level decide which bindings are reachable there, and a child sees its
 * parent's bindings but not the reverse.
 */
package com.obsatix.kindertap.configurations;

import androidx.hilt.lifecycle.ViewModelFactoryModules;
import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.obsatix.kindertap.activities.GreenPassVerificationActivity_GeneratedInjector;
import com.obsatix.kindertap.activities.TimeTrackingActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import it.ministerodellasalute.verificaC19sdk.VerificaApplication_GeneratedInjector;
import it.ministerodellasalute.verificaC19sdk.di.DataModule;
import it.ministerodellasalute.verificaC19sdk.di.DecoderModule;
import it.ministerodellasalute.verificaC19sdk.di.LocalDataSourceModule;
import it.ministerodellasalute.verificaC19sdk.di.NetworkModule;
import it.ministerodellasalute.verificaC19sdk.di.RepositoryModule;
import it.ministerodellasalute.verificaC19sdk.di.SecurityModule;
import it.ministerodellasalute.verificaC19sdk.model.FirstViewModel_HiltModules;
import it.ministerodellasalute.verificaC19sdk.model.VerificationViewModel_HiltModules;
import it.ministerodellasalute.verificaC19sdk.worker.LoadKeysWorker_HiltModule;

import javax.inject.Singleton;

public final class App_HiltComponents {
  /**
   * The private constructor keeps the class from being instantiated; it only groups the nested
   * modules and components.
   */
  private App_HiltComponents() {}

  /**
   * Installed in SingletonC, so the root component can create the activity-retained subcomponent
   * and supply its Builder wherever the Hilt ActivityRetainedComponentBuilder type is requested.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC next to the activity-retained builder module, giving services their
   * own subcomponent directly under the root.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each view model component is a child of the
   * activity-retained level and shares its bindings.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, which makes each activity component a child of the retained
   * component.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityC, so fragments see activity-level bindings.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so views attached directly to an activity get a subcomponent of it.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in FragmentC, the one place where views inside a fragment get their component.
   */
  @dagger.Module(
      subcomponents = App_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * The root component combines the two child builder modules, the application context module, the
   * worker factory and LoadKeysWorker modules, and the verifica SDK's data, decoder, local data
   * source, network, repository and security modules. All of their bindings are at singleton
   * scope.
   */
  @Component(
      modules = {
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          DataModule.class,
          DecoderModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          LoadKeysWorker_HiltModule.class,
          LocalDataSourceModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          SecurityModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements App_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      VerificaApplication_GeneratedInjector {
  }

  /**
   * The activity-retained level holds the builders for activities and view models, plus the
   * KeyModule of FirstViewModel and of VerificationViewModel.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          FirstViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          VerificationViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // The Builder extends the Hilt builder type so that ActivityRetainedCBuilderModule can bind
    // it.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * The service level has no modules of its own, so services see only singleton bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * The view model level adds the BindsModule of each of the two view models and the Hilt view
   * model module; HiltViewModelFactory reaches them through ViewModelFactoriesEntryPoint.
   */
  @Subcomponent(
      modules = {
          FirstViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          VerificationViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * The activity level implements the injector interfaces of GreenPassVerificationActivity and
   * TimeTrackingActivity, so these are the two activities injected here. It also carries the
   * default view model factory modules for activities.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          ViewModelFactoryModules.ActivityModule.class
      }
  )
  public abstract static class ActivityC implements GreenPassVerificationActivity_GeneratedInjector,TimeTrackingActivity_GeneratedInjector,ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * The fragment level adds the fragment view model factory module and the builder for views
   * inside fragments. It implements no fragment injector interface.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class,
          ViewModelFactoryModules.FragmentModule.class
      }
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * The view level has no modules; its bindings come from ActivityC.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * This is the leaf of the tree: it has no modules and no child builders, and takes everything
   * from FragmentC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
