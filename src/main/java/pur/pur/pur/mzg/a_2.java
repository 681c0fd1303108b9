package pur.pur.pur.mzg;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * Route lookup: b() is the router, a(path) the route of a path, e() a new instance of the class
 * annotated with {@code @RiverRoute(path)}, or null when no class has that path.
 */
public class a_2 {

    /** Classes that carry {@code @RiverRoute} (the route index). */
    private static final String[] ROUTES = {
            "com.lanrato.riversdk.global.resource.BlancoUIAdapter",
    };

    private static a_2 instance;

    private final Map<String, Class<?>> table = new HashMap<>();

    private a_2() {
        for (String name : ROUTES) {
            try {
                Class<?> clazz = Class.forName(name);
                RiverRoute route = clazz.getAnnotation(RiverRoute.class);
                if (route != null) {
                    table.put(route.path(), clazz);
                }
            } catch (ClassNotFoundException e) {
                LogHelper.w("RiverRouter", "route class missing: " + name);
            }
        }
    }

    public static synchronized a_2 b() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public c a(String path) {
        return new c(table.get(path));
    }

    public static class c {
        private final Class<?> target;

        c(Class<?> target) {
            this.target = target;
        }

        public Object e() {
            if (target == null) {
                return null;
            }
            try {
                return target.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LogHelper.e("RiverRouter", "cannot create " + target.getName() + ": " + e);
                return null;
            }
        }
    }
}
