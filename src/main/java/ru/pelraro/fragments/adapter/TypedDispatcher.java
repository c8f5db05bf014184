package ru.pelraro.fragments.adapter;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Вспомогательный класс, позволяющий выбрать обработчик данных для заданного типа ViewHolder.
 *
 * @param <T> Тип обработчика
 */
public abstract class TypedDispatcher<T> {

    // Суперклассы упорядочиваются раньше своих наследников
    private final SortedMap<Class<?>, T> handlers = new TreeMap<Class<?>, T>(new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareClasses((Class<?>) o1, (Class<?>) o2);
        }

        public int compareClasses(Class<?> o1, Class<?> o2) {
            int res;

            // A supertype sorts before any subtype assigned to it (fewer superclasses), so handlers
            // for broader types come first; classes at the same depth are ordered by name.
            if (o1 == o2) {
                res = 0;
            } else if (depth(o1) != depth(o2)) {
                res = depth(o1) < depth(o2) ? -1 : 1;
            } else {
                res = o1.getName().compareTo(o2.getName());
            }

            return res;
        }

        private int depth(Class<?> type) {
            int depth = 0;
            for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
                depth++;
            }
            return depth;
        }
    });

    /**
     * Диспетчеризует данные в соответствии с типом
     */
    public void dispatch(AdAdapter.AdViewHolder viewHolder) {
        Class<? extends AdAdapter.AdViewHolder> type = viewHolder.getClass();
        // Every handler whose registered type is a supertype of the holder's class runs, in map
        // order, not only the closest match.
        for (Map.Entry<Class<?>, T> entry : handlers.entrySet()) {
            Class<?> viewClass = entry.getKey();
            if (viewClass.isAssignableFrom(type)) {
                handle(viewHolder, entry.getValue());
            }
        }
    }

    /**
     * Обработчик диспетчеризируемых данных
     */
    protected abstract void handle(AdAdapter.AdViewHolder viewHolder, T handler);

    protected void putHandler(Class<?> type, T handler) {
        handlers.put(type, handler);
    }
}
