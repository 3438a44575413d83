// Stand-in for Forge's event bus: posts each event to the @SubscribeEvent methods whose parameter takes it.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class IEventBus {
    private final Map<Method, Object> listeners = new LinkedHashMap<>();

    // A class registers its static handlers, an object its instance handlers.
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == statics) {
                method.setAccessible(true);
                listeners.put(method, target);
            }
        }
    }

    public void post(Object event) {
        listeners.forEach((method, target) -> {
            if (!method.getParameterTypes()[0].isInstance(event)) return;
            try {
                method.invoke(target, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        });
    }
}
