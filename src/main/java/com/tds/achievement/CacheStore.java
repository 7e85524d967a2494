/*
 * Catalog store: fetches the localized achievement list through the network client under
 * AchievementManager.TAG, caches it in a file named cache, and on each non-empty fetch replaces
 * the held list with the fetched one.
 */
package com.tds.achievement;

import com.tds.common.net.NetService;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.type.TypeReference;

import app.common.core.reactive.Single;
import app.common.core.reactive.functions.Mapper;

import java.util.ArrayList;
import java.util.List;

class CacheStore extends AchievementStore {

    public CacheStore() {
    }

    @Override
    String getCacheFileName() {
        return "cache";
    }

    @Override
    Single<List<TapAchievementBean>> fetchFromNetwork() {
        return NetService.getInstance().client(AchievementManager.TAG).get(
                new TypeReference<ResponseBean<AchievementList>>() {
                },
                getLocalizedPath()
        ).map(new Mapper<ResponseBean<AchievementList>, List<TapAchievementBean>>() {
            @Override
            public List<TapAchievementBean> apply(ResponseBean<AchievementList> input) {
                return input.data.list;
            }
        });
    }

    @Override
    void mergeInto(List<TapAchievementBean> other, List<TapAchievementBean> achievements) {
        if (other == null || other.size() == 0) {
            return;
        }
        if (achievements == null) {
            achievements = new ArrayList<>();
        }
        achievements.clear();
        achievements.addAll(other);
        saveToDisk();
    }
}
