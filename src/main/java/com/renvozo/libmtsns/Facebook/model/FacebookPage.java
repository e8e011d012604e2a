/*
 * Plain holder for one page's access token, category, name and id. toString prints all four as
 * FacebookPage{accessToken='…', category='…', name='…', id='…'}, with null fields shown as null.
 */
package com.renvozo.libmtsns.Facebook.model;

public class FacebookPage {
    public String accessToken;//access_token
    public String category;//category
    public String name;//name
    public String id;//id

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FacebookPage{");
        sb.append("accessToken='").append(accessToken).append('\'');
        sb.append(", category='").append(category).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
