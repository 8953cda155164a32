// Stand-in for Bmob's BmobObject: a row of a table; save() writes the declared fields of the subclass as a
// JSON file (see Bmob) under a new objectId.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BmobObject {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void save(final SaveListener<String> listener) {
        try {
            JSONObject json = new JSONObject();
            for (Field field : fields(getClass())) {
                json.put(field.getName(), field.get(this));
            }
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            File file = Bmob.file(getClass(), id);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            objectId = id;
            Bmob.post(() -> listener.done(id, null));
        } catch (Exception e) {
            Bmob.post(() -> listener.done(null, new BmobException(9015, e.toString())));
        }
    }

    // The instance fields of the classes from type up to, not including, BmobObject.
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (; type != BmobObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
