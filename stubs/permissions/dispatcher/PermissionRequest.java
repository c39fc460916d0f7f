/*
 * Stand-in for PermissionsDispatcher's PermissionRequest: a permission request the app may go on
 * with after showing its rationale.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();
}
