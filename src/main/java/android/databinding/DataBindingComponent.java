package android.databinding;

/**
 * The data binding component, normally generated from the app's binding adapters. The app's
 * layouts use none, so it declares no getters.
 */
public interface DataBindingComponent {
}
