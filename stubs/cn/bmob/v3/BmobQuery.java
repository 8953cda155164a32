// Stand-in for Bmob's BmobQuery: reads an object back from its JSON file (see Bmob) into a new instance of
// the listener's type, field by field.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BmobQuery<T> {

    @SuppressWarnings("unchecked")
    public void getObject(String objectId, final QueryListener<T> listener) {
        try {
            Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            File file = Bmob.file(type, objectId);
            if (!file.exists()) {
                Bmob.post(() -> listener.done(null, new BmobException(101, "object not found for " + objectId)));
                return;
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : BmobObject.fields(type)) {
                String name = field.getName();
                Class<?> kind = field.getType();
                if (json.has(name)) {
                    // Only primitive boolean, int, long and double fields are converted; any other
                    // field is read with getString, so a field of another type fails here with
                    // code 9015, unlike Bmob's own client, which maps more types.
                    field.set(object, kind == boolean.class ? (Object) json.getBoolean(name) : kind == int.class ? (Object) json.getInt(name)
                            : kind == long.class ? (Object) json.getLong(name) : kind == double.class ? (Object) json.getDouble(name) : json.getString(name));
                }
            }
            ((BmobObject) object).setObjectId(objectId);
            Bmob.post(() -> listener.done(object, null));
        } catch (Exception e) {
            Bmob.post(() -> listener.done(null, new BmobException(9015, e.toString())));
        }
    }
}
