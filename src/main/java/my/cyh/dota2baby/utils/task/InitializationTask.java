/*
 * Loads three encrypted JSON assets (heroes, items and abilities) and stores them. Each one is
 * decrypted with DesUtil using the key field, parsed by the shared Gson into an entity list, and
 * inserted through the matching mapper. doInBackground runs the three steps in that order joined
 * by &&, so a failed step skips the later ones and the overall result is false. The boolean goes
 * to InitializationInterface on the UI thread unless the task was cancelled.
 */
package my.cyh.dota2baby.utils.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.AbilityMapper;
import my.cyh.dota2baby.mapper.HeroMapper;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.po.Ability;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.po.Item;
import my.cyh.dota2baby.utils.encoder.DesUtil;

/**
 * 客户端初始化时的异步线程<br>
 * 用于开启线程将assets中加密的英雄、物品、技能数据解密后入库本地
 *
 */
public class InitializationTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Receives the outcome, which is true only when all three datasets were inserted.
     */
    public interface InitializationInterface {
        void onInitializationResult(boolean result);
    }

    private String key = "DES_KEY_PLACEHOLDER";
    private AssetManager assetManager;
    private Context context;
    private InitializationInterface initializationInterface;
    /**
     * One DesUtil instance is shared by all three steps, and every step uses the same key.
     */
    private DesUtil desUtil;

    public InitializationTask(Context context, InitializationInterface initializationInterface) {
        this.initializationInterface = initializationInterface;
        this.context = context;
        this.assetManager = context.getAssets();
        desUtil = new DesUtil();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Because && short-circuits, a failure in desHeroes means items and abilities are never
        // tried. Heroes already inserted stay in place, since nothing here removes them.
        return desHeroes() && desItems() && desAbilities();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // initializationInterface must not be null. This runs on the UI thread.
        if (!isCancelled())
            //直接调用实现接口的方法
            initializationInterface.onInitializationResult(result);
    }

    /**
     * 将英雄数据解析入库
     */
    private boolean desHeroes() {
        // Returns false when the asset is missing or empty (getFromAssets returns null, which
        // TextUtils.isEmpty treats as empty) or when decrypting, parsing or inserting throws. It
        // returns true only after the insert returns.
        boolean result = false;
        try {
            String heroes = getFromAssets("data/heroes.txt");
            if (!TextUtils.isEmpty(heroes)) {
                List<Hero> hero = App.gson.fromJson(desUtil.decrypt(heroes, key),
                        new TypeToken<List<Hero>>(){}.getType());
                HeroMapper.getInstance().inserts(context, hero);
                Log.i("InitializationTask", "desHeroes:end");
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将物品数据解析入库
     */
    private boolean desItems() {
        // Follows the same steps and failure rules as desHeroes, for the items asset.
        boolean result = false;
        try {
            String items = getFromAssets("data/items.txt");
            if (!TextUtils.isEmpty(items)) {
                List<Item> item = App.gson.fromJson(desUtil.decrypt(items, key),
                        new TypeToken<List<Item>>(){}.getType());
                ItemMapper.getInstance().inserts(context, item);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将技能数据解析入库
     */
    private boolean desAbilities() {
        // Follows the same steps and failure rules as desHeroes, for the abilities asset.
        boolean result = false;
        try {
            String abilities = getFromAssets("data/abilities.txt");
            if (!TextUtils.isEmpty(abilities)) {
                List<Ability> ability = App.gson.fromJson(desUtil.decrypt(abilities, key),
                        new TypeToken<List<Ability>>(){}.getType());
                AbilityMapper.getInstance().inserts(context, ability);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从assets文件夹读取相应文件，并返回String结果
     */
    public String getFromAssets(String fileName){
        // Reads the whole asset into memory in 1024-byte chunks, then turns the bytes into text
        // with the default charset through ByteArrayOutputStream.toString(). Any error while
        // opening or reading returns null.
        try {
            InputStream inputStream = assetManager.open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
            return outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
